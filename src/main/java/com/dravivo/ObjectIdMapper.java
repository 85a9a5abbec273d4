package com.dravivo;

import com.dravivo.connectionbus.retrieve.query.oql.InsertQuery;
import com.dravivo.connectionbus.retrieve.query.oql.SelectColumns;
import com.dravivo.connectionbus.retrieve.query.oql.SelectQuery;
import com.dravivo.connectionbus.retrieve.query.oql.SelectorLocation;
import com.dravivo.connectionbus.retrieve.query.oql.UpdateTerm;
import com.dravivo.connectionbus.retrieve.query.oql.ValueInt;
import com.dravivo.connectionbus.retrieve.query.oql.ValueUnknown;
import com.dravivo.core.component.LocalComponent;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.UUID;

import scala.Predef;
import scala.Predef$;
import scala.collection.Iterable;
import scala.collection.Iterable$;
import scala.collection.JavaConverters$;
import scala.collection.TraversableLike;
import scala.collection.immutable.Map;
import scala.math.Ordering;
import scala.runtime.BoxesRunTime;
import scala.runtime.ObjectRef;
import scala.runtime.RichInt$;

/**
 * Maps the model GUIDs of meta objects to short entity identifiers.
 * 
 * Known identifier pairs are read from a mapping table; meta objects that have no mapping yet get new identifiers,
 * numbered on from the highest known one, which are inserted into that table.
 */
public final class ObjectIdMapper {
    /**
     * Single instance, assigned by the private constructor that the static initializer runs.
     */
    public static ObjectIdMapper MODULE$;

    static {
        new ObjectIdMapper();
    }

    /**
     * Maps model GUIDs to ordered entity identifiers. It queries a prepared table for already assigned model
     * identifiers, then inserts any new entities that can be found in the meta model into the mapping table.
     * 
     * @param dataStore
     *            The backing jdbc data store.
     * @return The complete set of model identifier mappings.
     */
    public Map<UUID, Object> assignModelIds(JdbcDataStore dataStore) {
        // Any exception, checked ones included, leaves through sneakyThrow undeclared.
        try {
            LocalComponent component = dataStore.getComponent();
            IdMappingColumns columns = new IdMappingColumns(dataStore.getVersionInfo());
            // Query the table for previous model identifier mappings
            try (Connection connection = dataStore.getConnection();
                    Statement statement = connection.createStatement();
                    ResultSet results = statement.executeQuery(buildSelectQuery(component, dataStore, columns))) {
            // The map lives in an ObjectRef so KnownIdFilter can read the same reference. A GUID
            // that appears twice keeps the index of its last row.
            ObjectRef knownIds = ObjectRef.create(Predef$.MODULE$.Map().empty());
            while (results.next()) {
                knownIds.elem = ((Map<UUID, Object>) knownIds.elem).$plus(Predef.ArrowAssoc$.MODULE$
                        .$minus$greater$extension(Predef$.MODULE$.ArrowAssoc(UUID.fromString(results.getString(1))),
                                BoxesRunTime.boxToShort(results.getShort(2))));
            }

            // Model identifiers of the meta objects that have no mapping yet
            Iterable<UUID> modelIds = (Iterable<UUID>) ((Iterable) ((TraversableLike) JavaConverters$.MODULE$
                    .iterableAsScalaIterableConverter(component.core().getMetaObjects()).asScala())
                            .filterNot(new KnownIdFilter(knownIds)))
                                    .map(new ModelGuidExtractor(), Iterable$.MODULE$.canBuildFrom());

            results.close();
            statement.close();

            // Build a batch query and insert values, numbering on from the highest known id
            Map<UUID, Object> newIds = insertNewIds(component, dataStore,
                    ((Map<UUID, Object>) knownIds.elem).size() == 0 ? 1
                            : BoxesRunTime.unboxToShort(((Map<UUID, Object>) knownIds.elem).values()
                                    .max((Ordering<Object>) Ordering.Short$.MODULE$)) + 1,
                    modelIds, columns, connection);
            // The connection is closed here, and by the enclosing try if anything before it fails.
            connection.close();

            // Join these results with the previous results
            return ((Map<UUID, Object>) knownIds.elem).$plus$plus(newIds);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private String buildSelectQuery(LocalComponent component, JdbcDataStore dataStore, IdMappingColumns columns) {
        SelectQuery select = new SelectQuery();
        SelectorLocation guidCol = new SelectorLocation(columns.getGuidColumn());
        SelectorLocation indexCol = new SelectorLocation(columns.getIndexColumn());
        // Column order matters: the reader takes column 1 as the GUID string and column 2 as a
        // short index.
        SelectColumns terms = new SelectColumns(guidCol, indexCol);

        select.setSelectColumns(terms);
        select.addFrom(columns.getTableName());

        return dataStore.getQueryBuilder().toSql(component.core().createSystemContext(), select).toString();
    }

    private Map<UUID, Object> insertNewIds(LocalComponent component, JdbcDataStore dataStore, int baseId,
            Iterable<UUID> modelIds, IdMappingColumns columns, Connection connection) {
        try {
            // Nothing to insert, so no statement is prepared.
            if (modelIds.size() == 0) {
                return Predef$.MODULE$.Map().empty();
            }

            try (PreparedStatement insertStatement = connection
                    .prepareStatement(buildInsertQuery(component, dataStore, columns))) {
            ObjectRef newIds = ObjectRef.create(Predef$.MODULE$.Map().empty());
            ((TraversableLike) ((scala.collection.IterableLike) modelIds)
                    .zip(RichInt$.MODULE$.until$extension0(Predef$.MODULE$.intWrapper(baseId),
                            baseId + modelIds.size()), (scala.collection.generic.CanBuildFrom) Iterable$.MODULE$.canBuildFrom()))
                    .withFilter(new NonNullTupleFilter()).foreach(new IdBatchWriter(insertStatement, newIds));
            // The whole batch runs in one call; newIds was already filled as each row was added.
            insertStatement.executeBatch();
            insertStatement.close();
            return (Map<UUID, Object>) newIds.elem;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private String buildInsertQuery(LocalComponent component, JdbcDataStore dataStore, IdMappingColumns columns) {
        InsertQuery insertQuery = new InsertQuery();
        insertQuery.setLocation(columns.getTableName());
        // The term order fixes the parameters: the index is parameter 1 and the GUID is parameter
        // 2, matching IdBatchWriter. The flag is the literal 1, not a parameter.
        insertQuery.addUpdateTerm(
                new UpdateTerm(new SelectorLocation(columns.getIndexColumn()), ValueUnknown.getInstance()));
        insertQuery.addUpdateTerm(
                new UpdateTerm(new SelectorLocation(columns.getGuidColumn()), ValueUnknown.getInstance()));
        insertQuery.addUpdateTerm(
                new UpdateTerm(new SelectorLocation(columns.getFlagColumn()), new ValueInt(1L)));

        return dataStore.getQueryBuilder().toSql(component.core().createSystemContext(), insertQuery)
                .toString();
    }

    private ObjectIdMapper() {
        MODULE$ = this;
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
