/*
 * Renders one ALTER TABLE ... DROP COLUMN statement for a column. It finds the table through the
 * column and quotes both names with the dialect's quote strings, placing SqlFormat's separator
 * between the table part and the DROP clause.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization.SQLCommand;

import java.util.List;

public class DropColumnRenderer extends SqlRenderer {

    public DropColumnRenderer(Dialect dialect) {
        super(dialect);
    }

    public void renderDropColumn(List<SQLCommand> commands, Column column) {
        Table table = column.getTable();
        StringBuilder builder = new StringBuilder();
        builder.append("ALTER TABLE ");
        builder.append(dialect.getQuotePrefix());
        builder.append(table.getName());
        builder.append(dialect.getQuoteSuffix());

        SqlFormat.appendNewLine(builder);

        builder.append("DROP COLUMN ");
        builder.append(dialect.getQuotePrefix());
        builder.append(column.getName());
        builder.append(dialect.getQuoteSuffix());
        commands.add(new SqlCommandWrapper(builder.toString()));
    }

}
