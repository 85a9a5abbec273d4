/*
 * Builds one ALTER TABLE ... ADD statement for a single column. It quotes the owning table's name
 * with the dialect's quote strings and lets the dialect render the column definition, then appends
 * the text to the caller's command list.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization.SQLCommand;

import java.util.List;

public class AddColumnRenderer extends SqlRenderer {

    public AddColumnRenderer(Dialect dialect) {
        super(dialect);
    }

    public void renderAddColumn(List<SQLCommand> commands, Column column) {
        Table table = column.getTable();
        StringBuilder builder = new StringBuilder();
        builder.append("ALTER TABLE ");
        builder.append(dialect.getQuotePrefix());
        builder.append(table.getName());
        builder.append(dialect.getQuoteSuffix());

        SqlFormat.appendNewLine(builder);

        builder.append("ADD ");
        // The definition comes from the dialect's column definition renderer, which by default
        // writes the quoted name, the mapped type and NULL or NOT NULL.
        dialect.renderColumnDefinition(builder, column);

        commands.add(new SqlCommandWrapper(builder.toString()));
    }
}
