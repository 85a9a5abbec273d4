/*
 * Adds a new column and then fills it for existing rows. The column is added through the dialect,
 * and one UPDATE is built with the query model and turned into SQL by the data store's query
 * builder. Auto-number columns get values derived from each row's single primary key column, and
 * other columns get their parsed default value. A column without a usable default gets only the
 * ADD command.
 */
package com.dravivo;

import com.dravivo.connectionbus.ConnectionBusRuntimeException;
import com.dravivo.connectionbus.retrieve.query.oql.FromLocation;
import com.dravivo.connectionbus.retrieve.query.oql.SelectColumn;
import com.dravivo.connectionbus.retrieve.query.oql.SelectColumnGroup;
import com.dravivo.connectionbus.retrieve.query.oql.SelectorLocation;
import com.dravivo.connectionbus.retrieve.query.oql.UpdateQuery;
import com.dravivo.connectionbus.retrieve.query.oql.UpdateTerm;
import com.dravivo.connectionbus.retrieve.query.oql.ValueInt;
import com.dravivo.connectionbus.retrieve.query.oql.ValueUnknown;
import com.dravivo.core.objectmanagement.DravivoIdentifier;
import com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization.SQLCommand;

import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;

public class UpdateColumnRenderer extends SqlRenderer {

    public UpdateColumnRenderer(Dialect dialect) {
        super(dialect);
    }

    public void renderUpdateColumn(List<SQLCommand> commands, Column column) {
        // The ADD command always comes first, because the UPDATE that follows refers to the new
        // column.
        dialect.renderAddColumn(commands, column);
        if (column.isAutoNumber()) {
            renderIncrementColumn(commands, column);
        } else {
            renderSetDefault(commands, column);
        }
    }

    /**
     * Renders the update query for an AutoNumber column.
     * e.g. UPDATE T_UNITTEST SET I = (I&281474976710655)+(2-1)
     */
    private void renderIncrementColumn(List<SQLCommand> commands, Column column) {
        String tableName = column.getTable().getName();
        String pkColumnName = getPrimaryKeyColumn(column.getTable()).getName();
        UpdateQuery q = new UpdateQuery(new FromLocation(tableName));

        // Starts from the primary key masked with DravivoIdentifier.NumberMask, keeping only the
        // key bits that mask allows.
        SelectColumn columnExpr = bitMaskColumn(new SelectorLocation(pkColumnName));
        String defaultValue = column.getDefaultValue();
        // A numeric default above 1 shifts the values: with default 5 the term becomes (pk & mask)
        // + 4, so a masked key of 1 gives 5. A null, non-numeric or at most 1 default leaves the
        // masked key as the value.
        if (defaultValue != null && NumberUtils.isNumber(defaultValue)) {
            long nDefaultValue = Long.parseLong(defaultValue);
            if (nDefaultValue > 1) {
                // The group chains the masked expression and the integer, with the addition
                // operator set on the integer that follows.
                SelectColumnGroup group = new SelectColumnGroup();
                group.add(columnExpr);
                ValueInt val = new ValueInt(nDefaultValue - 1);
                val.setOperatorType(SelectColumn.OperatorType.ADDITION);
                group.add(val);
                columnExpr = group;
            }
        }

        SelectorLocation columnName = new SelectorLocation(column.getName());
        q.addUpdateTerm(new UpdateTerm(columnName, columnExpr));
        // Rendering needs a system context from the component's core, and the resulting
        // UpdateResult is wrapped as one command.
        UpdateResult query = dialect.getQueryExecutor().toSql(component.core().createSystemContext(), q);
        commands.add(new SqlCommandWrapper(query));
    }

    /**
     * Builds the group pk & mask, with the operator attached to the value after the column in the
     * same way as the addition above.
     */
    private SelectColumn bitMaskColumn(SelectorLocation columnName) {
        SelectColumnGroup group = new SelectColumnGroup();
        group.add(columnName);
        ValueInt val = new ValueInt(DravivoIdentifier.NumberMask());
        val.setOperatorType(SelectColumn.OperatorType.BITAND);
        group.add(val);
        return group;
    }

    private void renderSetDefault(List<SQLCommand> commands, Column column) {
        // parseDefaultValue returns null for empty defaults, unlisted types and [% timestamp
        // defaults; in those cases no UPDATE is added.
        Object old = dialect.parseDefaultValue(column);
        if (old != null) {
            UpdateQuery q = new UpdateQuery(new FromLocation(column.getTable().getName()));
            q.addUpdateTerm(new UpdateTerm(new SelectorLocation(column.getName()), ValueUnknown.getInstanceWithValue(old)));
            UpdateResult query = dialect.getQueryExecutor().toSql(component.core().createSystemContext(), q);
            commands.add(new SqlCommandWrapper(query));
        }
    }

    /**
     * Requires exactly one primary key column, so zero or several columns throw
     * ConnectionBusRuntimeException and auto-number filling works only with single-column keys. It
     * is protected static so subclasses can reuse it.
     */
    protected static Column getPrimaryKeyColumn(Table t) {
        List<Column> primaryKeyColumns = t.getPrimaryKey().getColumns();
        if (primaryKeyColumns.size() != 1) {
            throw new ConnectionBusRuntimeException("Expected only one primary key column for table " + t.getName() + ".");
        }
        return primaryKeyColumns.get(0);
    }

}
