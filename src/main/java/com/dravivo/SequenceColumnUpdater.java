/*
 * Extends the association SQL generation so that sequence-number columns get values after rows are
 * inserted. While insert terms are built, columns that have default values get those values, and
 * sequence columns are only recorded. After the superclass has produced its commands, each
 * recorded column gets two extra commands. The first numbers the rows that are still NULL,
 * starting from the sequence offset. The second stores the column's new maximum in the id-mapping
 * table under the sequence key.
 */
package com.dravivo;

import com.dravivo.connectionbus.retrieve.query.oql.AggregateExpr;
import com.dravivo.connectionbus.retrieve.query.oql.InsertTerms;
import com.dravivo.connectionbus.retrieve.query.oql.SelectColumns;
import com.dravivo.connectionbus.retrieve.query.oql.SelectQuery;
import com.dravivo.connectionbus.retrieve.query.oql.SelectorLocation;
import com.dravivo.connectionbus.retrieve.query.oql.SubQuery;
import com.dravivo.connectionbus.retrieve.query.oql.UpdateQuery;
import com.dravivo.connectionbus.retrieve.query.oql.UpdateTerm;
import com.dravivo.connectionbus.retrieve.query.oql.ValueString;
import com.dravivo.connectionbus.retrieve.query.oql.ValueUnknown;
import com.dravivo.connectionbus.retrieve.query.oql.WhereClause;
import com.dravivo.connectionbus.retrieve.query.oql.WhereTerm;
import com.dravivo.languages.expressions.AggregateFunction;
import com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization.SQLCommand;
import com.dravivo.systemwideinterfaces.core.IContext;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * AssociationSqlGenerator subclass which adds the update queries that fill
 * sequence number columns left empty on insert.
 */
public class SequenceColumnUpdater extends AssociationSqlGenerator {
	
	/**
	 * Keyed by "table.column" so each sequence column is updated once, in first-seen order;
	 * entries build up across calls because the map is never cleared.
	 */
	private final Map<String, ColumnRef> columnsToUpdate = new LinkedHashMap<>();
	private final IContext systemContext;
	
	public SequenceColumnUpdater(JdbcDataStore dataStore, ColumnMapping columnMappings) {
		super(dataStore, columnMappings);
		// One system context is created up front and reused for every UPDATE generated below.
		this.systemContext = dataStore.getComponent().createSystemContext();
	}

	@Override
	protected void generateCommands(List<SQLCommand> result, Collection<AssociationLink> assLinks) {
		// The superclass commands are added first, so the numbering updates run after them in the
		// batch.
		super.generateCommands(result, assLinks);
		IdMappingColumns idMappingCols = new IdMappingColumns(getSystemColumns());
		for (ColumnRef columnToUpdate : columnsToUpdate.values()) {
			String id = getSystemColumns().getColumnName("id", 1);
			// Rows with a NULL column are numbered by the order column, then by id, and set to
			// number plus offset; with offset 100 and three such rows they get 101, 102 and 103.
			String translateSql = String.format("UPDATE target$$ "
					+ "SET target$$.[%s] = (source$$.sequenceNumber$$ + %s) "
					+ "FROM [%s] AS target$$ "
					+ "INNER JOIN (SELECT %s, "
					+ "ROW_NUMBER() OVER (ORDER BY [%s], %s) AS sequenceNumber$$ "
					+ "FROM [%s] WHERE [%s] IS NULL) AS source$$ "
					+ "on source$$.%s = target$$.%s;",
					columnToUpdate.getColumnName(), columnToUpdate.getSequence().getOffset(),
					columnToUpdate.getTable().getTableName(),
					id,
					getSystemColumns().getOrderColumnName(), id,
					columnToUpdate.getTable().getTableName(), columnToUpdate.getColumnName(),
					id, id);
			result.add(new SqlCommandWrapper(translateSql));

			// The next command is built after the numbering command and runs after it, so the MAX
			// subquery sees the newly assigned numbers.
			SelectQuery selectQuery = new SelectQuery();
			AggregateExpr maxAggregateFunction = new AggregateExpr(
					AggregateFunction.MAX, new SelectorLocation(columnToUpdate.getColumnName()));
			selectQuery.addFrom(columnToUpdate.getTable().getTableName());
			selectQuery.setSelectColumns(new SelectColumns(maxAggregateFunction));

			SubQuery maxSubQuery = new SubQuery(selectQuery);
			UpdateQuery updateQuery = new UpdateQuery(idMappingCols.getTableName());

			updateQuery.addTerm(idMappingCols.getValueColumn(), maxSubQuery);

			// Mapping Constrains
			WhereClause whereClause = new WhereClause();
			// Only the id-mapping row whose key equals this sequence's key is updated.
			whereClause
					.addItem(new WhereTerm(
							WhereTerm.WhereTermOperatorType.EQUAL,
							new SelectorLocation(idMappingCols.getKeyColumn()),
							new ValueString(columnToUpdate.getSequence().getKey())));
			updateQuery.setWhereClause(whereClause);
			result.add(new SqlCommandWrapper(getSqlGenerator().generateSql(systemContext, updateQuery)));
		}
	}

	@Override
	protected void addDefaultValueTerms(EntityTable entityTable,
			SelectColumns selectColumns, InsertTerms insertTerms) {
		for (ColumnRef column : entityTable.getColumns()) {
			// A default value is written only for columns that are neither sequence columns nor
			// the order column and whose default is not empty.
			if (!column.isSequenceColumn()
					&& !column.getColumnName().equals(getSystemColumns().getOrderColumnName())
					&& StringUtils.isNotEmpty(column.getDefaultValue())) {
				UpdateTerm newTerm = new UpdateTerm(new SelectorLocation(column.getColumnName()));
				insertTerms.addTerm(newTerm);
				
				ValueUnknown value = ValueUnknown.getInstanceWithValue(parseDefaultValue(column.getType(), column.getDefaultValue()));
				selectColumns.addColumns(value);
				continue;
			}
			// Sequence columns are filled after the insert by generateCommands.
			if (column.isSequenceColumn()) {
				// Sequence columns get no insert term here; they are recorded so generateCommands
				// can fill them afterwards.
				columnsToUpdate.put(entityTable.getName() + "." + column.getColumnName(), column);
			}
		}
	}
}
