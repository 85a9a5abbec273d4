/*
 * Extends SQL Server column-change handling so that auto-number columns are filled in after a
 * table copy. addCopyColumns copies only the non-id columns that have a default value, and it
 * records each auto-number column instead of copying it. addColumnChangeCommands runs the
 * inherited commands first. Then, for each recorded column, it adds an UPDATE that numbers the
 * rows and another that stores the largest number in the model version table.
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

public class SqlServerSequenceUpdater extends ColumnChangeHandler {
	
	/**
	 * Keyed by "table.column", so a column recorded twice is kept once, and insertion order sets
	 * the order of the generated commands.
	 */
	private final Map<String, Column> pendingSequenceColumns = new LinkedHashMap<String, Column>();
	private final IContext context;

	public SqlServerSequenceUpdater(ConnectionBusContext data, Dialect dialect) {
		super(data, dialect);
		// One system context is created per updater and reused to translate every version-table
		// update.
		this.context = data.getCore().createSystemContext();
	}

	@Override
	protected void addColumnChangeCommands(List<SQLCommand> sqlCommands, Collection<ColumnChange> columnChanges) {
		super.addColumnChangeCommands(sqlCommands, columnChanges);

		ModelVersionTableMeta versionTable = new ModelVersionTableMeta(getDataTypeMapper());

		for(Column col : pendingSequenceColumns.values()) {

			// First the SQL statement to fill the table with the sequence column values.
			String safeIdColumn = getDataTypeMapper().getSafeName("id", 1);
			// Numbers the rows whose column is NULL with ROW_NUMBER, ordered by the id column and
			// then by the getSafeName column. It joins them back on that column and writes start
			// value plus row number. With start value 1 and three NULL rows, the rows get 2, 3 and
			// 4 in id order.
			String sequenceRunupSql = String.format("UPDATE target$$ SET " + 
					"target$$.[%s] = (source$$.sequenceNumber$$ + %s) FROM [%s] AS target$$ " +
					"INNER JOIN (" +
					"SELECT %s, ROW_NUMBER() OVER (ORDER BY [%s], %s) AS sequenceNumber$$ FROM [%s] " +
					"WHERE [%s] IS NULL) AS source$$ on source$$.%s = target$$.%s;",
					col.getName(),
					col.getSequence().getStartValue(),
					col.getTable().getName(),
					safeIdColumn, getDataTypeMapper().getIdColumnName(), safeIdColumn, col.getTable().getName(),
					col.getName(),
					safeIdColumn, safeIdColumn
			);
			sqlCommands.add(new SqlCommandImpl(sequenceRunupSql));

			// Update metatable to reflect latest sequencenumber inserted into table
			SelectQuery versionQuery = new SelectQuery();
			AggregateExpr maxExpr = new AggregateExpr(AggregateFunction.MAX, new SelectorLocation(col.getName()));
			versionQuery.addFrom(col.getTable().getName());
			versionQuery.setSelectColumns(new SelectColumns(maxExpr));
			SubQuery sq = new SubQuery(versionQuery);

			// The version-table row named after the sequence gets MAX of the column through a
			// subquery, so it picks up the numbers the UPDATE just before it wrote.
			UpdateQuery updateQuery = new UpdateQuery(versionTable.getTableName());
			updateQuery.addTerm(versionTable.getVersionColumn(), sq);
			WhereClause where = new WhereClause();
			where.addItem(
					new WhereTerm(WhereTerm.WhereTermOperatorType.EQUAL, new SelectorLocation(versionTable.getNameColumn()), new ValueString(col.getSequence().getName())));
			updateQuery.setWhereClause(where);
			sqlCommands.add(new SqlCommandImpl(getQueryTranslator().translate(context, updateQuery)));
		}
	}
	
	@Override
	protected void addCopyColumns(Table table, SelectColumns selectColumns, InsertTerms insertTerms) {
		for(Column col : table.getColumns()) {
			// Each insert term is paired with one select expression in the same step, so their
			// positions line up; getDefaultValueSql renders the default for the column's SQL type.
			if(!col.isAutoNumber() && !col.getName().equals(getDataTypeMapper().getIdColumnName()) && StringUtils.isNotEmpty(col.getDefaultValue())) {
				insertTerms.addTerm(new UpdateTerm(new SelectorLocation(col.getName())));
				ValueUnknown defaultValExpr = ValueUnknown.getInstanceWithValue(getDefaultValueSql(col.getSqlType(), col.getDefaultValue()));
				selectColumns.addColumns(defaultValExpr);
			}
			else if(col.isAutoNumber()) {
				pendingSequenceColumns.put(table.getName() + "." + col.getName(), col);
			}
		}
	}
}
