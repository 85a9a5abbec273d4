/*
 * Turns the stored schema version into an ordered list of SQL commands. buildUpgradeCommands reads
 * the table graph once, links child tables to their parents, and then runs each upgrade step whose
 * target version is above the stored one, appending DDL and DML to one shared list and closing
 * most steps with a log-time update marked as a version step. The 4.0.2 step gives every table a
 * short ordinal, and the 4.0.4 step widens key and association columns to BIGINT and ORs that
 * ordinal, shifted 48 bits left, into them. buildFileDocumentCommands is a separate entry point
 * that rewrites file document names and their sequence.
 */
package com.dravivo;

import com.dravivo.connectionbus.ConnectionBusRuntimeException;
import com.dravivo.connectionbus.retrieve.query.oql.AggregateExpr;
import com.dravivo.connectionbus.retrieve.query.oql.CaseExpr;
import com.dravivo.connectionbus.retrieve.query.oql.ExtendedFunction;
import com.dravivo.connectionbus.retrieve.query.oql.FromClause;
import com.dravivo.connectionbus.retrieve.query.oql.FromLocation;
import com.dravivo.connectionbus.retrieve.query.oql.InsertQuery;
import com.dravivo.connectionbus.retrieve.query.oql.SelectColumn;
import com.dravivo.connectionbus.retrieve.query.oql.SelectColumnGroup;
import com.dravivo.connectionbus.retrieve.query.oql.SelectColumns;
import com.dravivo.connectionbus.retrieve.query.oql.SelectQuery;
import com.dravivo.connectionbus.retrieve.query.oql.SelectorLocation;
import com.dravivo.connectionbus.retrieve.query.oql.SubQuery;
import com.dravivo.connectionbus.retrieve.query.oql.UpdateQuery;
import com.dravivo.connectionbus.retrieve.query.oql.UpdateTerm;
import com.dravivo.connectionbus.retrieve.query.oql.ValueInt;
import com.dravivo.connectionbus.retrieve.query.oql.ValueString;
import com.dravivo.connectionbus.retrieve.query.oql.WhereClause;
import com.dravivo.connectionbus.retrieve.query.oql.WhereTerm;
import com.dravivo.languages.expressions.AggregateFunction;
import com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization.SQLCommand;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Produces the SQL commands needed to bring an outdated database schema up to
 * the level of the current metamodel.
 */
public class SchemaUpgradeCommandBuilder {
	private final JdbcDataStore store;
	private final VersionedStore versionedStore;
	/**
	 * Used only by the file document path, for direct scalar queries and sequence updates; the
	 * upgrade steps each get their own ColumnMapping from ColumnMapping.forStore.
	 */
	private final ColumnMapping dialect;

	public SchemaUpgradeCommandBuilder(final JdbcDataStore store, final VersionedStore versionedStore,
			final ColumnMapping dialect) {
		this.store = store;
		this.versionedStore = versionedStore;
		this.dialect = dialect;
	}

	/**
	 * Returns an empty list when the store has no recorded version. Each step is checked against
	 * the stored version, not against the steps already queued, so a store at 4.0.2 gets the
	 * 4.0.3, 4.0.4 and 4.0.5 steps in that order.
	 */
	public List<SQLCommand> buildUpgradeCommands() {
		List<SQLCommand> upgradeCommands = new ArrayList<SQLCommand>();

		final IdMappingColumns idMappingColumns = new IdMappingColumns(this.store.getVersionInfo());
		if (this.versionedStore.getVersion() != null) {
			// Stays empty unless the 4.0.2 step fills it; the 4.0.4 step loads the stored mapping
			// in that case.
			Map<UUID, Short> idMap = new HashMap<UUID, Short>();
			ObjectTableSet ots = SchemaReader.MODULE$.readObjectGraph(this.store);

			final SqlCommandBuilder commandBuilder = new SqlCommandBuilder(this.store);

			if (this.versionedStore.getVersion().compareTo(Version.parse("3.0.0.2")) < 0) {
				ColumnMapping columnMapping = ColumnMapping.forStore(store);
				EntityTable sequenceTable = new EntityTable(idMappingColumns.getSequenceTableName());
				ColumnRef key = new ColumnRef(sequenceTable, idMappingColumns.getKeyColumnName(), Types.NVARCHAR, 255,
						null, false, false);
				ColumnRef value = new ColumnRef(sequenceTable, idMappingColumns.getValueColumnName(), Types.NVARCHAR,
						511, null, false, false);
				columnMapping.addColumn(upgradeCommands, value);
				columnMapping.addColumn(upgradeCommands, key);

				this.recordVersionStep(commandBuilder, upgradeCommands, "3.0.0.2");
			}

			// Unlike the other steps this one writes no version log entry; it only emits updates
			// for sequences that lag behind their column data.
			if (this.versionedStore.getVersion().compareTo(Version.parse("3.0.0.3")) < 0) {
				this.updateSequenceValues(upgradeCommands, ots);
			}

			// Must come before the 4.0.4 step, whose hasChildren and getChildren calls rely on
			// these links; it runs on every call, whatever the version.
			this.linkParentNodes(ots);

			if (this.versionedStore.getVersion().compareTo(Version.parse("4.0.2")) < 0) {
				// Fills idMap as a side effect, with one ordinal per table in the order getTables
				// returns them.
				this.addIdentifierEntries(upgradeCommands, this.store, ots, idMap);

				this.recordVersionStep(commandBuilder, upgradeCommands, "4.0.2");
			}

			if (this.versionedStore.getVersion().compareTo(Version.parse("4.0.3")) < 0) {
				this.addCleanupCommands(upgradeCommands, this.store, ots);

				this.recordVersionStep(commandBuilder, upgradeCommands, "4.0.3");
			}

			if (this.versionedStore.getVersion().compareTo(Version.parse("4.0.4")) < 0) {
				boolean memberCheckEnabled = this.versionedStore.getVersion().compareTo(Version.parse("4.0.3.5")) == 0;
				if (!memberCheckEnabled) {
					// record the intermediate 4.0.3.5 step unless the store is already at it
					this.recordVersionStep(commandBuilder, upgradeCommands, "4.0.3.5");
				}

				if (idMap.size() == 0) {
					// no mapping was built above, so load the stored one
					idMap = (Map<UUID, Short>) IdMapLoader.load(store);
				}
				this.addMemberCommands(upgradeCommands, this.store, ots, idMap, memberCheckEnabled);

				this.recordVersionStep(commandBuilder, upgradeCommands, "4.0.4");
			}

			// This step only records its version and emits no schema change.
			if (this.versionedStore.getVersion().compareTo(Version.parse("4.0.5")) < 0) {
				this.recordVersionStep(commandBuilder, upgradeCommands, "4.0.5");
			}
		}

		return upgradeCommands;
	}

	/**
	 * For every auto-number column, raises the stored sequence value to at least the column's
	 * current maximum and to at least one below the sequence's next value, and emits a stat-size
	 * update for each sequence that grew. Example: current 10, next 11 and MAX 15 give 15; current
	 * 10, next 20 and MAX 5 give 19; both exceed 10, so both are written.
	 */
	private void updateSequenceValues(List<SQLCommand> upgradeCommands, ObjectTableSet ots) {
		Connection connection = null;
		Statement statement = null;
		try {
			SqlGenerator queryBuilder = this.store.getQueryBuilder();
			for (TableDefinition table : ots.getTables()) {
				for (ColumnDefinition attr : table.getAttributes()) {
					if (attr.isAutoNumber()) {
						AutoNumberSequence sequence = attr.getSequence();
						Long currentValue = sequence.getCurrentValue();

						String query = this.buildMaxQuery(queryBuilder, attr);

						// the connection and statement are opened lazily and reused for all sequences
						if (connection == null) {
							connection = this.store.getConnection();
						}
						if (statement == null) {
							statement = connection.createStatement();
						}

						// MAX over an empty column is SQL NULL, which getLong reads as 0; when no
						// row comes back at all, the sequence's own current value is kept.
						ResultSet rs = statement.executeQuery(query);
						if (rs.next()) {
							currentValue = rs.getLong(1);
						}
						rs.close();
						if (sequence.getNextValue() > (currentValue + 1)) {
							currentValue = sequence.getNextValue() - 1;
						}
						// Only increases are written, so this step never lowers a sequence.
						if (currentValue > sequence.getCurrentValue()) {
							sequence.setCurrentValue(currentValue);
							SqlCommandBuilder commandBuilder = new SqlCommandBuilder(this.store);
							commandBuilder.updateStatSize(upgradeCommands, sequence);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure, SQL or otherwise, is rethrown unchecked, and the finally block releases
			// the shared connection and statement only if a connection was opened.
			throw new ConnectionBusRuntimeException(e);
		} finally {
			if (connection != null) {
				this.store.releaseStatement(store.getComponent().createSystemContext(), connection, statement);
			}
		}
	}

	/**
	 * Builds SELECT MAX(column) FROM the attribute's table with the store's SQL generator and
	 * returns it as text to run directly.
	 */
	private String buildMaxQuery(SqlGenerator queryBuilder, ColumnDefinition attr) {
		SelectQuery selectQuery = new SelectQuery();
		selectQuery.addFrom(attr.getTable().getTableName());
		AggregateExpr max = new AggregateExpr(AggregateFunction.MAX, new SelectorLocation(attr.getColumnName()));
		selectQuery.setSelectColumns(new SelectColumns(max));
		return queryBuilder.generate(this.store.getComponent().createSystemContext(), selectQuery).toString();
	}

	/**
	 * The cast that follows requires updateLogTime to have just appended a SqlCommandWrapper as
	 * the last command; flagging it as a version step marks the end of that migration stage in the
	 * list.
	 */
	private void recordVersionStep(SqlCommandBuilder writer, List<SQLCommand> statements, String migratedVersion) {
		writer.updateLogTime(statements, Version.parse(migratedVersion), new Date());
		((SqlCommandWrapper) statements.get(statements.size() - 1)).setVersionStep(true);
	}

	/**
	 * Assigns each table an ordinal and records it together with the table's next free id.
	 */
	private void addIdentifierEntries(List<SQLCommand> statements, final JdbcDataStore store,
			final ObjectTableSet objectTableSet, Map<UUID, Short> identifiers) {
		final IdMappingColumns configuration = new IdMappingColumns(store.getVersionInfo());
		Connection connection = null;
		Statement statement = null;
		try {
			// Ordinals start at 1 and follow getTables order; as a short, the value wraps, so a
			// 32768th table would get -32768.
			short ordinal = 1; // sync identifier ordinal

			connection = store.getConnection();
			statement = connection.createStatement();
			for (TableDefinition table : objectTableSet.getTables()) {
				identifiers.put(table.getId(), ordinal);

				// One above the largest id, so an empty table, whose MAX reads as 0, records 1.
				int currentMaxId = this.queryMaxId(table.getTableName(), store, statement);
				int nextMaxId = currentMaxId + 1;
				// The table's UUID string is stored as the name next to its ordinal and next free
				// id.
				this.addInsertEntry(statements, table.getId().toString(), ordinal, nextMaxId, configuration, store);
				ordinal++;
			}
		} catch (SQLException e) {
			throw new ConnectionBusRuntimeException(e);
		} finally {
			if (connection != null) {
				store.releaseStatement(store.getComponent().createSystemContext(), connection, statement);
			}
		}
	}

	private void addInsertEntry(List<SQLCommand> statements, String name, short ordinal, int maxId,
			IdMappingColumns configuration, JdbcDataStore dataStore) {
		// Builds one INSERT that sets the ordinal, name and max id columns of the id-mapping table
		// and appends its generated SQL.
		InsertQuery identifierInsert = new InsertQuery();
		identifierInsert.setLocation(configuration.getInsertLocation());
		identifierInsert.addUpdateTerm(new UpdateTerm(new SelectorLocation(configuration.getOrdinalColumn()),
				new ValueInt(ordinal)));
		identifierInsert.addUpdateTerm(new UpdateTerm(new SelectorLocation(configuration.getNameColumn()),
				new ValueString(name)));
		identifierInsert.addUpdateTerm(new UpdateTerm(new SelectorLocation(configuration.getMaxIdColumn()),
				new ValueInt(maxId)));

		statements.add(new SqlCommandWrapper(dataStore.getQueryBuilder().generate(dataStore.getComponent()
				.createSystemContext(), identifierInsert)));
	}

	private int queryMaxId(String table, final JdbcDataStore dataStore, final Statement statement) throws SQLException {
		// Runs SELECT MAX(id) on the table through the caller's open statement, with the id column
		// name taken from resolveName; the result is 0 when no row returns or the maximum is NULL.
		SelectQuery idQuery = new SelectQuery();

		SelectColumns selector = new SelectColumns();
		DataStoreMetadata meta = dataStore.getVersionInfo();
		SelectorLocation id = new SelectorLocation(meta.resolveName("id", 1));
		AggregateExpr maxId = new AggregateExpr(AggregateFunction.MAX, id);
		selector.addColumns(maxId);
		idQuery.setSelectColumns(selector);

		FromClause from = new FromClause(new FromLocation(table));
		idQuery.setFrom(from);

		int maxIdFound = 0;
		ResultSet idResult = statement.executeQuery(dataStore.getQueryBuilder()
				.generate(dataStore.getComponent().createSystemContext(), idQuery).toString());
		if (idResult.next()) {
			maxIdFound = idResult.getInt(1);
		}
		idResult.close();
		return maxIdFound;
	}

	/**
	 * Drops the first primary key column of every root table.
	 */
	private void addCleanupCommands(List<SQLCommand> statements, JdbcDataStore dataStore, ObjectTableSet objectTableSet) {
		ExpressionResolver resolver = new ExpressionResolver(dataStore);
		ColumnMapping columnMapping = ColumnMapping.forStore(dataStore);
		for (TableDefinition table : objectTableSet.getTables()) {
			if (table.getParentId() == null) {
				EntityTable entityTable = resolver.resolveTable(table);
				List<?> columns = entityTable.getPrimaryKey().getColumns();
				// The primary key must have at least one column, or get(0) throws.
				columnMapping.dropColumn(statements, (ColumnRef) columns.get(0));
			}
		}
	}

	private void addMemberCommands(List<SQLCommand> statements, JdbcDataStore dataStore, ObjectTableSet objectTableSet,
			Map<UUID, Short> identifiers, boolean memberCheckEnabled) {
		// Collects the association updates first and the entity key updates second in one local
		// list, so addSystemUserCommands can see whether anything was emitted before it, then
		// appends the lot to the caller's list.
		List<SQLCommand> memberStatements = new ArrayList<SQLCommand>();
		ColumnMapping columnMapping = ColumnMapping.forStore(dataStore);
		this.addEntityCommands(memberStatements, dataStore, columnMapping, objectTableSet, identifiers,
				memberCheckEnabled);
		this.addSystemUserCommands(memberStatements, dataStore, columnMapping, objectTableSet, identifiers,
				memberCheckEnabled);
		statements.addAll(memberStatements);
	}

	private void addEntityCommands(List<SQLCommand> statements, JdbcDataStore dataStore, ColumnMapping columnMapping,
			ObjectTableSet objectTableSet, Map<UUID, Short> identifiers, boolean memberCheckEnabled) {
		// Runs buildMemberUpdates for every table, each starting with the same member check flag.
		ExpressionResolver resolver = new ExpressionResolver(dataStore);
		DataStoreMetadata metadata = dataStore.getVersionInfo();
		SqlGenerator queryBuilder = dataStore.getQueryBuilder();
		for (TableDefinition table : objectTableSet.getTables()) {
			statements.addAll(this.buildMemberUpdates(columnMapping, queryBuilder, metadata, resolver, table,
					identifiers, memberCheckEnabled));
		}
	}

	private void addSystemUserCommands(List<SQLCommand> statements, JdbcDataStore dataStore,
			ColumnMapping columnMapping, ObjectTableSet objectTableSet, Map<UUID, Short> identifiers,
			boolean memberCheckEnabled) {
		// Emits the key updates for every table, holding System.User back so it is rebuilt last.
		// The member check is passed on only while the shared list is still empty, that is, while
		// neither the association updates nor an earlier table emitted a command; after that every
		// table is rebuilt without checking.
		DataStoreMetadata metadata = dataStore.getVersionInfo();
		ExpressionResolver resolver = new ExpressionResolver(dataStore);
		SqlGenerator queryBuilder = dataStore.getQueryBuilder();
		TableDefinition systemUser = null;
		for (TableDefinition table : objectTableSet.getTables()) {
			if ("System.User".equals(table.getEntityName())) {
				systemUser = table;
				continue;
			}

			statements.addAll(this.buildEntityUpdates(columnMapping, queryBuilder, metadata, resolver, table,
					identifiers, statements.size() == 0 ? memberCheckEnabled : false));
		}

		if (systemUser != null) {
			statements.addAll(this.buildEntityUpdates(columnMapping, queryBuilder, metadata, resolver, systemUser,
					identifiers, statements.size() == 0 ? memberCheckEnabled : false));
		}
	}

	private List<SQLCommand> buildEntityUpdates(ColumnMapping columnMapping, SqlGenerator queryBuilder,
			DataStoreMetadata metadata, ExpressionResolver resolver, TableDefinition table,
			Map<UUID, Short> identifiers, boolean memberCheckEnabled) {
		// Rebuilds one entity table so its key and related columns become BIGINT with the table's
		// ordinal in the top bits. The order matters: references and the table are dropped through
		// prepareTableForUpdate, columns are widened on a copy without key or references, rows are
		// updated, and only then are the table and its references recreated. Returns an empty list
		// when the check finds the key already done.
		List<SQLCommand> statements = new ArrayList<SQLCommand>();
		EntityTable entityTable = resolver.resolveTable(table);
		if (memberCheckEnabled) {
			if (this.isBigIntegerColumn(columnMapping, queryBuilder, entityTable)) {
				return statements;
			}
		}

		EntityTable openTable = this.prepareTableForUpdate(columnMapping, statements, entityTable);

		// The copy's first and second columns are widened only when present; either may be null.
		ColumnRef firstRef = openTable.getFirstColumn();
		ColumnRef secondRef = openTable.getSecondColumn();
		if (firstRef != null) {
			this.applyColumnUpdate(columnMapping, statements, firstRef);
		}
		if (secondRef != null) {
			this.applyColumnUpdate(columnMapping, statements, secondRef);
		}

		// Only System.owner and System.changedBy are handled here: their owner column in the
		// target table gets the owner table's ordinal ORed in.
		for (AssociationDefinition assoc : table.getMembers()) {
			if ("System.owner".equals(assoc.getName()) || "System.changedBy".equals(assoc.getName())) {
				UpdateQuery updater = new UpdateQuery(new FromLocation(assoc.getTargetTable().getTableName()));
				this.addTermUpdate(metadata, resolver, updater, assoc, assoc.getOwnerColumn(), assoc.getOwnerTable(),
						identifiers);
				UpdateResult tableUpdate = queryBuilder.generate(this.store.getComponent().createSystemContext(),
						updater);
				statements.add(new SqlCommandWrapper(tableUpdate));
			}
		}

		// The key column name comes from the original table, but the column object is taken from
		// the copy, so the widening applies to the copy's definition.
		ColumnRef objectCol = (ColumnRef) entityTable.getPrimaryKey().getColumns().get(0);
		String columnName = objectCol.getName();
		objectCol = openTable.getColumn(columnName);
		this.applyColumnUpdate(columnMapping, statements, objectCol);
		UpdateQuery updater = new UpdateQuery(new FromLocation(table.getTableName()));
		SelectColumnGroup termUpdate = new SelectColumnGroup();
		termUpdate.add(new SelectorLocation(columnName));
		// The ordinal goes into the top 16 bits: ordinal 3 gives 3 << 48 = 844424930131968, and a
		// row with key 42 becomes 844424930131968 | 42 = 844424930132010. Every table needs an
		// entry in identifiers, or shortValue is called on null.
		long id = (long) identifiers.get(table.getId()).shortValue() << 48;
		SelectColumn idExpr;
		if (!table.hasChildren()) {
			idExpr = new ValueInt(id);
		} else {
			// For a table with subtypes the ordinal is chosen per row: the CASE compares the
			// column named by getIdColumn with each descendant's entity name and falls back to
			// this table's own ordinal.
			CaseExpr idCase = new CaseExpr();
			idCase.setSwitchExpr(new SelectorLocation(metadata.getIdColumn()));
			this.addWhenClauses(idCase, table, identifiers);
			idCase.setElseExpr(new ValueInt(id));
			idExpr = idCase;
		}
		// Marks the expression to be combined with the preceding column by bitwise OR, so the
		// stored key keeps its low bits.
		idExpr.setOperatorType(SelectColumn.OperatorType.BITOR);
		termUpdate.add(idExpr);
		updater.addTerm(columnName, termUpdate);
		UpdateResult tableUpdate = queryBuilder.generate(this.store.getComponent().createSystemContext(), updater);
		statements.add(new SqlCommandWrapper(tableUpdate));

		this.applyTableUpdate(columnMapping, statements, entityTable);
		((SqlCommandWrapper) statements.get(statements.size() - 1)).setVersionStep(true);

		return statements;
	}

	private void addWhenClauses(CaseExpr idCase, TableDefinition table, Map<UUID, Short> identifiers) {
		// Adds one WHEN per descendant, walking the child tree depth first, so grandchildren map
		// to their own ordinals rather than their parent's; every descendant needs an entry in
		// identifiers.
		for (TableDefinition child : table.getChildren()) {
			long childId = (long) identifiers.get(child.getId()).shortValue() << 48;
			idCase.addWhen(new ValueString(child.getEntityName()), new ValueInt(childId));

			if (child.hasChildren()) {
				this.addWhenClauses(idCase, child, identifiers);
			}
		}
	}

	private List<SQLCommand> buildMemberUpdates(ColumnMapping columnMapping, SqlGenerator queryBuilder,
			DataStoreMetadata metadata, ExpressionResolver resolver, TableDefinition table,
			Map<UUID, Short> identifiers, boolean memberCheckEnabled) {
		// Rebuilds the table behind each association of the given table except System.owner and
		// System.changedBy, which buildEntityUpdates handles. For each one, all columns of the
		// copy become BIGINT, both the target and owner columns get their table's ordinal ORed in,
		// and the association's last command is flagged as a version step.
		List<SQLCommand> statements = new ArrayList<SQLCommand>();

		boolean memberCheck = memberCheckEnabled;

		for (AssociationDefinition assoc : table.getMembers()) {
			if ("System.owner".equals(assoc.getName()) || "System.changedBy".equals(assoc.getName())) {
				continue;
			}

			EntityTable entityTable = resolver.resolveAssociation(assoc);
			// With the check on, associations whose tables are already done are skipped until the
			// first one that is not; after that none is checked.
			if (memberCheck) {
				if (this.isBigIntegerColumn(columnMapping, queryBuilder, entityTable)) {
					// member rows already successfully updated
					continue;
				}
				memberCheck = false; // first table not yet updated; skip the check for the rest
			}

			EntityTable openTable = this.prepareTableForUpdate(columnMapping, statements, entityTable);
			for (ColumnRef column : openTable.getColumns()) {
				this.applyColumnUpdate(columnMapping, statements, column);
			}

			UpdateQuery updater = new UpdateQuery(new FromLocation(assoc.getTableName()));
			this.addTermUpdate(metadata, resolver, updater, assoc, assoc.getTargetColumn(), assoc.getTargetTable(),
					identifiers);
			this.addTermUpdate(metadata, resolver, updater, assoc, assoc.getOwnerColumn(), assoc.getOwnerTable(),
					identifiers);

			UpdateResult tableUpdate = queryBuilder.generate(this.store.getComponent().createSystemContext(), updater);
			statements.add(new SqlCommandWrapper(tableUpdate));

			this.applyTableUpdate(columnMapping, statements, entityTable);
			((SqlCommandWrapper) statements.get(statements.size() - 1)).setVersionStep(true);
		}

		return statements;
	}

	private boolean isBigIntegerColumn(final ColumnMapping columnMapping, final SqlGenerator queryBuilder,
			final EntityTable table) {
		// Reports whether the table's first key column is already widened and shifted. The JDBC
		// metadata decides the type: BIGINT, or DECIMAL with column size 20, counts as wide, and a
		// missing metadata row throws.
		final String columnName = ((ColumnRef) table.getPrimaryKey().getColumns().get(0)).getName();

		boolean detected = columnMapping.inspectMetadata(new MetaDataCallback() {
			@Override
			public Boolean check(DatabaseMetaData metaData, JdbcDataStore dataStore) throws SQLException {
				ResultSet columns = metaData.getColumns(null, dataStore.getStore().getSchemaName(),
						table.getTableName(), columnName);
				try {
					if (!columns.next()) {
						throw new ConnectionBusRuntimeException("Cannot get metadata for column " + table.getTableName() + "." + columnName);
					}

					int dataType = columns.getInt("DATA_TYPE");
					if (Types.BIGINT == dataType) {
						return true;
					}

					if (Types.DECIMAL == dataType && columns.getInt("COLUMN_SIZE") == 20) {
						return true;
					}

					return false;
				} finally {
					columns.close();
				}
			}
		});

		if (detected) {
			// a wide column whose ids still fit in an int has not been updated yet
			SelectQuery rangeQuery = new SelectQuery();
			SelectorLocation loc = new SelectorLocation(columnName);
			AggregateExpr minExpr = new AggregateExpr(AggregateFunction.MIN, loc);
			rangeQuery.setSelectColumns(new SelectColumns(minExpr));
			rangeQuery.addFrom(table.getTableName());

			String sqlQuery = queryBuilder.generate(this.store.getComponent().createSystemContext(), rangeQuery)
					.toString();
			Object result = columnMapping.queryScalar(sqlQuery);
			// A minimum that is a Number at or below Integer.MAX_VALUE marks the column as not
			// updated; a result that is not a Number, null included, keeps detected true.
			if (result instanceof Number && ((Number) result).longValue() <= Integer.MAX_VALUE) {
				detected = false;
			}
		}

		return detected;
	}

	private void applyColumnUpdate(ColumnMapping columnMapping, List<SQLCommand> statements, ColumnRef column) {
		// Mutates the column to BIGINT and passes the same object to alterColumn as both old and
		// new definition.
		column.setSqlType(Types.BIGINT);

		columnMapping.alterColumn(statements, column, column);
	}

	private void applyTableUpdate(ColumnMapping columnMapping, List<SQLCommand> statements, EntityTable entityTable) {
		// Recreates the table first, then restores each reference that prepareTableForUpdate
		// removed.
		columnMapping.createTable(statements, entityTable);
		for (IndexSpec index : entityTable.getReferences()) {
			columnMapping.addReference(statements, index);
		}
	}

	private EntityTable prepareTableForUpdate(ColumnMapping columnMapping, List<SQLCommand> statements, EntityTable table) {
		// Gives the primary key a temporary name, emits the removal of every reference and a drop
		// of the table, and returns a copy with no primary key and no references for the column
		// changes.
		String primaryKeyName = columnMapping.tempTableName(table);
		table.getPrimaryKey().setName(primaryKeyName);

		for (IndexSpec ref : table.getReferences()) {
			// disable foreign key constraint until update completes
			columnMapping.removeReference(statements, ref);
		}

		columnMapping.dropTable(statements, table);

		EntityTable openTable = table.copy();
		openTable.setPrimaryKey(null);
		// Iterates over a copy of the list, so removing references from openTable does not alter
		// the list being looped over.
		for (IndexSpec ref : new ArrayList<IndexSpec>(openTable.getReferences())) {
			openTable.removeReference(ref);
		}

		return openTable;
	}

	private void addTermUpdate(DataStoreMetadata metadata, ExpressionResolver resolver, UpdateQuery updater,
			AssociationDefinition assoc, String columnName, TableDefinition table, Map<UUID, Short> identifiers) {
		// Adds SET column = column | X to the update, where X is the referenced table's ordinal <<
		// 48 when that table has no subtypes. With subtypes, X is COALESCE of a subquery that
		// finds the referenced row by key in an aliased copy of that table and maps its type
		// column through the CASE, falling back to the table's own ordinal when no row matches.
		SelectColumnGroup termUpdate = new SelectColumnGroup();
		termUpdate.add(new SelectorLocation(columnName));
		long id = (long) identifiers.get(table.getId()).shortValue() << 48;
		SelectColumn idExpr;
		if (!table.hasChildren()) {
			idExpr = new ValueInt(id);
		} else {
			EntityTable entityTable = resolver.resolveTable(table);

			// A random UUID without dashes, passed through resolveName, gives a fresh alias on
			// each call and keeps the subquery's table apart from the outer association table.
			String alias = metadata.resolveName(StringUtils.remove(UUID.randomUUID().toString(), '-'), 1);

			ColumnRef objectCol = (ColumnRef) entityTable.getPrimaryKey().getColumns().get(0);
			SelectQuery columnQuery = new SelectQuery();
			columnQuery.setFrom(new FromClause(new FromLocation(entityTable.getTableName(), alias)));

			CaseExpr idCase = new CaseExpr();
			idCase.setSwitchExpr(this.qualifiedLocation(alias, metadata.getIdColumn()));
			this.addWhenClauses(idCase, table, identifiers);
			idCase.setElseExpr(new ValueInt(id));
			SelectColumns selectColumns = new SelectColumns(idCase);
			columnQuery.setSelectColumns(selectColumns);

			WhereClause where = new WhereClause();
			WhereTerm joinTerm = new WhereTerm();
			// match the referenced object's primary key with the association column
			joinTerm.setLeftElementField(this.qualifiedLocation(alias, objectCol.getName()));
			joinTerm.setRightElementField(this.qualifiedLocation(assoc.getTableName(), columnName));
			where.addItem(joinTerm);

			columnQuery.setWhere(where);

			SubQuery subQuery = new SubQuery(columnQuery);
			ExtendedFunction coalesce = new ExtendedFunction(ExtendedFunction.FunctionType.COALESCE);
			coalesce.addItem(subQuery);
			coalesce.addItem(new ValueInt(id));
			idExpr = coalesce;
		}
		idExpr.setOperatorType(SelectColumn.OperatorType.BITOR);
		termUpdate.add(idExpr);
		updater.addTerm(columnName, termUpdate);
	}

	private SelectorLocation qualifiedLocation(String alias, String column) {
		return new SelectorLocation(alias + "." + column);
	}

	private void linkParentNodes(ObjectTableSet objectTableSet) {
		// Attaches each table to its parent's child list; getTable must find every parentId that
		// is set.
		for (TableDefinition table : objectTableSet.getTables()) {
			if (table.getParentId() != null) {
				TableDefinition parent = objectTableSet.getTable(table.getParentId());
				parent.addChild(table);
			}
		}
	}

	/**
	 * Produces the DML statements that update the System.FileDocument file names
	 * and the related sequence.
	 */
	public List<SQLCommand> buildFileDocumentCommands() {
		List<SQLCommand> statements = new ArrayList<SQLCommand>();
		Version version = this.versionedStore.getVersion();
		if (version != null) {
			if (version.compareTo(Version.parse("3.0.0.4")) < 0) {
				this.updateFileDocuments(statements, false);
			} else if (version.compareTo(Version.parse("4.0.6")) == 0) {
				this.updateFileDocuments(statements, true);
			}
		}

		return statements;
	}

	private void updateFileDocuments(List<SQLCommand> statements, boolean autonumber) {
		// Emits an UPDATE of the file name column, then reads MAX of the source column right away
		// through the dialect and, when a value comes back, emits updates for the file document
		// sequence row and for the sequence itself.
		DataStoreMetadata meta = this.store.getVersionInfo();
		SqlGenerator queryBuilder = this.store.getQueryBuilder();
		String tableName = meta.getTableName("System.FileDocument");
		UpdateQuery updater = new UpdateQuery(tableName);
		String idName = meta.getColumnName("System.FileDocument", "__FileName__");
		SelectorLocation loc;
		if (autonumber) {
			loc = new SelectorLocation(meta.getColumnName("System.FileDocument", "FileID"));
			updater.addTerm(idName, loc);
		} else {
			loc = new SelectorLocation(meta.getColumnName("System.FileDocument", "id"));
			SelectColumnGroup idExpr = new SelectColumnGroup();
			idExpr.add(loc);
			// The mask equals 2^48 − 1, so the AND keeps the low 48 bits of id and clears the
			// upper 16.
			ValueInt mask = new ValueInt(281474976710655L);
			mask.setOperatorType(SelectColumn.OperatorType.BITAND);
			idExpr.add(mask);
			updater.addTerm(idName, idExpr);
		}

		String command = queryBuilder.generate(this.store.getComponent().createSystemContext(), updater).toString();
		statements.add(new SqlCommandWrapper(command));

		SelectQuery query = new SelectQuery();
		query.setFrom(new FromClause(new FromLocation(tableName)));
		AggregateExpr maxId = new AggregateExpr(AggregateFunction.MAX, loc);
		query.setSelectColumns(new SelectColumns(maxId));

		String selectCommand = queryBuilder.generate(this.store.getComponent().createSystemContext(), query)
				.toString();
		// This query runs now against the database rather than being returned as a command;
		// nothing further is emitted when it yields null.
		Number currentValue = (Number) this.dialect.queryScalar(selectCommand);
		if (currentValue != null) {
			// The sequence row stores MAX itself, while the sequence update below gets MAX + 1 and
			// MAX, for example 42 and 41 when the largest value is 41.
			this.updateFileDocumentSequence(statements, currentValue.longValue());

			// update sequence table
			SequenceUpdate sequence = new SequenceUpdate(null, meta.getSequenceName(tableName, idName),
					currentValue.longValue() + 1L, currentValue.longValue());
			this.dialect.applySequenceUpdate(statements, sequence);
		}
	}

	private void updateFileDocumentSequence(List<SQLCommand> statements, long currentValue) {
		// Sets the sequence value column to currentValue in the row whose model name column
		// matches the model GUID of the __FileName__ primitive of System.FileDocument.
		IdMappingColumns configuration = new IdMappingColumns(this.store.getVersionInfo());
		String modelName = this.store.getComponent().core()
				.getMetaObject("System.FileDocument").getMetaPrimitive("__FileName__").getModelGUID().toString();

		FromLocation table = new FromLocation(configuration.getFileDocumentTable());
		UpdateQuery update = new UpdateQuery(table);
		UpdateTerm term = new UpdateTerm(new SelectorLocation(configuration.getSequenceValueColumn()), new ValueInt(
				currentValue));
		update.addUpdateTerm(term);

		WhereClause where = new WhereClause();
		WhereTerm nameFilter = new WhereTerm();
		nameFilter.setLeftElementField(new SelectorLocation(configuration.getModelNameColumn()));
		nameFilter.setRightElementField(new ValueString(modelName));
		where.addItem(nameFilter);
		update.setWhereClause(where);

		statements.add(new SqlCommandWrapper(this.store.getQueryBuilder().generate(
				this.store.getComponent().createSystemContext(), update)));
	}

}
