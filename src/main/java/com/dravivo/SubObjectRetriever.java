/*
 * Loads subtype rows for a retrieved table. This happens only when the query's schema names no
 * primitives and the table has a primary key and a submetaobjectname column. Rows whose subtype
 * name is non-empty and differs from the table's own name are grouped by that name. For each name,
 * a dependent query over that type, restricted to the group's ids, is built and wrapped in a
 * QueryBatch, and all batches are created before any is processed. Each result table is marked
 * read-only, linked to the parent table and added to the shared set, and the dependent queries of
 * the built query are then run for the same ids through AssociationRetriever.
 */
package com.dravivo;

import com.dravivo.connectionbus.ConnectionBusImpl;
import com.dravivo.connectionbus.ConnectionBusRuntimeException;
import com.dravivo.connectionbus.retrieve.query.oql.FromClause;
import com.dravivo.connectionbus.retrieve.query.oql.FromLocation;
import com.dravivo.connectionbus.retrieve.query.oql.SelectColumns;
import com.dravivo.connectionbus.retrieve.query.oql.SelectQuery;
import com.dravivo.connectionbus.retrieve.query.oql.SelectorLocation;
import com.dravivo.connectionbus.retrieve.query.oql.WhereClause;
import com.dravivo.core.CoreRuntimeException;
import com.dravivo.logging.ILogNode;
import com.dravivo.systemwideinterfaces.connectionbus.ConnectionBusException;
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataRow;
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema;
import com.dravivo.systemwideinterfaces.connectionbus.requests.types.IGetRequest;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.meta.IMetaObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.map.MultiValueMap;

import scala.collection.JavaConverters;

public class SubObjectRetriever extends AbstractAssociationRetriever {

  private SubObjectRetriever(IContext context, ConnectionBusImpl connectionBus, ILogNode logger, ThrottledExecutor executor, IGetRequest request,
                             DataSetImpl topDataSet, QueryTree query, DataTable table) {
    super(context, connectionBus, logger, executor, request, topDataSet, query, table);
  }

  /**
   * Execute the sub-object retrieval.
   */
  protected static void execute(IContext context,
                                ConnectionBusImpl connectionBus,
                                ILogNode logger,
                                ThrottledExecutor executor,
                                IGetRequest request,
                                DataSetImpl topDataSet,
                                QueryTree query,
                                DataTable table) throws ConnectionBusException {
    new SubObjectRetriever(context, connectionBus, logger, executor, request, topDataSet, query, table).retrieveSubObjects();
  }

  /**
   * Retrieves the subobjects.
   *
   * @throws ConnectionBusException when an exception occurs on retrieving any of
   *                                the query tables.
   */
  private void retrieveSubObjects() throws ConnectionBusException {
    // Nothing to do when the schema names specific primitives.
    if(query.getSchema() != null){
      Collection<String> primitives = query.getSchema().getMetaPrimitiveNames();
      // When the schema lists primitive names, this returns early and loads nothing.
      if (primitives != null && primitives.size() > 0) {
        return;
      }
    }

    if (table.getRowCount() > 0) {
      DataTableSchema schema = table.getSchema();
      DataColumnSchema idColumn = schema.getPrimaryKeyColumn();
      String metaObjColumnName = "submetaobjectname";
      // Rows carry their concrete type name in this column; without that column or a primary key
      // there is nothing to split.
      if (idColumn != null && schema.hasColumn(metaObjColumnName)) {
        int moIndex = schema.getColumnIndex(metaObjColumnName);

        MultiValueMap<String, Long> norm = new MultiValueMap<>();
        String parentObjectName = schema.getName();
        for (IDataRow r : table) {
          String obj = (String) r.getValue(context, moIndex);
          // The comparison ignores case, so a row holding Animal in a table named animal is
          // skipped as not being a subtype.
          if (obj != null && !obj.equals("") && !obj.equalsIgnoreCase(parentObjectName)) {
            Long id = (Long) r.getValue(context, idColumn);
            // Ids are collected per type name; for example, rows (1, Dog), (2, Cat) and (3, Dog)
            // give Dog with 1 and 3, and Cat with 2.
            norm.put(obj, id);
          }
        }

        if(norm.size()>0)
          groupAndRetrieve(norm);
      }
    }
  }

  private void groupAndRetrieve(MultiValueMap<String, Long> subObjects) throws ConnectionBusException {
    int depth = resolveAssociationDepth(query);
    String parentName = table.getSchema().getName();
    Set<Map.Entry<String, Object>> entrySet = subObjects.entrySet();
    List<QueryBatch> batches = new ArrayList<>();
    for (Map.Entry<String, Object> entry : entrySet) {
      String objectName = entry.getKey();
      // MultiValueMap exposes each value as an Object holding a collection, hence the cast and the
      // copy into a list.
      ArrayList<Long> ids = new ArrayList<>((Collection<Long>) entry.getValue());
      QueryTree dependentQuery = createDependentQuery(objectName, parentName, ids, depth);
      batches.add(QueryBatch.create(executor, dependentQuery, dependentQuery.getQuery(), ids));
    }

    for (QueryBatch batch : batches) {
      processSubObjectBatch(batch);
    }
  }

  private void processSubObjectBatch(QueryBatch batch) throws ConnectionBusException {
    // Only the first table of the batch's data set is used.
    DataTable retrievedTable = batch.getDataSet().getTables().get(0);
    retrievedTable.setReadOnly(true);
    retrievedTable.setParentTable(table);
    tableSet.addTables(retrievedTable);

    List<QueryTree> list = batch.getQueryTree().getDependentQueries();
    if (list != null && list.size() > 0)
      runForIds(list, JavaConverters.seqAsJavaListConverter(batch.getIds()).asJava());
  }

  /**
   * Takes the association depth from the query's request retrieval schema, capped at 1, and uses 0
   * when there is no request or schema. For example, depth 3 becomes 1 and depth 0 stays 0.
   */
  private int resolveAssociationDepth(QueryTree query) {
    IGetRequest request = query.getRequest();
    int depth = 0;
    if (request != null) {
      IRetrievalSchema schema = request.getRetrievalSchema();
      if (schema != null) {
        depth = schema.getAssociationDepth();
        if (depth > 1) {
          depth = 1;
        }
      }
    }

    return depth;
  }

  /**
   * Creates a dependent (sub) query for a given object name.
   *
   * @param objectName       the name of the sub-object type
   * @param parentName       the name of the parent object type
   * @param ids              the ids of the rows of this sub-object type
   * @param associationDepth the association depth of the retrieval schema
   * @return the dependent query
   */
  protected QueryTree createDependentQuery(String objectName, String parentName, Collection<Long> ids, int associationDepth) {
    DataStoreMetadata meta = connectionBus.getDataStore().getVersionInfo();
    SelectQuery dependentQuery = new SelectQuery();
    // Selects every column of the subtype.
    SelectColumns columns = new SelectColumns(new SelectorLocation(objectName + ".*"));
    dependentQuery.setSelectColumns(columns);
    FromLocation fromLocation = new FromLocation(objectName);
    FromClause fromClause = new FromClause(fromLocation);
    dependentQuery.setFrom(fromClause);
    WhereClause where = new WhereClause();
    dependentQuery.setWhere(where);
    // The physical id column name comes from the data store metadata, and the where clause holds
    // one dependent term on that column.
    String idColumn = meta.getColumnName(objectName, "id");
    SelectorLocation objectId = new SelectorLocation(objectName + '.' + idColumn);
    where.addItem(dependentQuery.createDependentWhereTerm(objectId));
    RetrievalSchemaImpl schema = new RetrievalSchemaImpl();
    schema.setAssociationDepth(associationDepth);
    schema.setUseOnlyDeclaredMembers(true);
    IMetaObject currentObject = null;
    try {
      // A type name that no longer resolves to a meta object raises a runtime error that lists the
      // affected ids and tells how to correct the data.
      currentObject = MetaObjectLookup.getMetaObject(core, objectName);
    } catch (CoreRuntimeException e) {
      boolean first = true;
      StringBuilder sb = new StringBuilder();
      sb.append("In the past, the object '").append(objectName).append("' derives from the object '").append(parentName).append(".");
      sb.append("This is the case for the following id('s): ");
      for (Number id : ids) {
        if (!first) {
          sb.append(", ");
        } else {
          first = false;
        }
        sb.append(id);
      }
      sb.append("To resolve this issue, change manually the data rows with these id's in all the tables");
      sb.append(" which affect this object type.");
      sb.append(" You can delete these rows or change the text in the column '");
      sb.append(meta.getSubObjectColumnName());
      sb.append("' to the name of a higher existing object type in the deriving sequence.");
      throw new ConnectionBusRuntimeException(sb.toString(), e);
    }

    schema.addMetaObject(currentObject);

    // Adds ancestors up the super-object chain, stopping before the parent type or at the root.
    // For example, with Dog, then Mammal, then Animal and parent Animal, Dog and Mammal are added.
    // If the parent is not an ancestor, every ancestor is added.
    while ((currentObject = currentObject.getSuperObject()) != null && (!currentObject.getName().equals(parentName))) {
      schema.addMetaObject(currentObject);
    }

    DependentRetrievalQuery rQuery = new DependentRetrievalQuery(context,core, connectionBus.getDataStore().getVersionInfo(), connectionBus.getQueryParser(),request, dependentQuery);
    rQuery.setRetrievalSchema(schema);
    // The security flag comes from this retriever's request, while the association depth came from
    // the query's own request.
    rQuery.setDoNotRestrictResultsBySecurity(request.doNotRestrictResultsBySecurity());
    // The translated tree carries the dependent queries that processSubObjectBatch later runs for
    // the batch's ids.
    QueryTree mappedQuery = QueryFactory.translate(rQuery);
    if (logger.isTraceEnabled()) {
      logger.trace("Mapped query dependent of " + objectName + ": " + mappedQuery);
    }
    return mappedQuery;
  }
}
