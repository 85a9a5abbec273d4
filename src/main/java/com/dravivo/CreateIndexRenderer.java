/*
 * Renders one CREATE INDEX statement that names the index and its table, then lists the index
 * columns in parentheses. Every name is wrapped in the dialect's quote strings.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization.SQLCommand;

import java.util.List;

public class CreateIndexRenderer extends SqlRenderer {

    public CreateIndexRenderer(Dialect dialect) {
        super(dialect);
    }

    public void renderCreateIndex(List<SQLCommand> commands, Index index) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE INDEX ");
        builder.append(dialect.getQuotePrefix());
        builder.append(index.getName());
        builder.append(dialect.getQuoteSuffix());
        builder.append(" ON ");
        builder.append(dialect.getQuotePrefix());
        builder.append(index.getTable().getName());
        builder.append(dialect.getQuoteSuffix());

        SqlFormat.appendNewLine(builder);

        builder.append('(');
        for (IndexColumn col : index.getColumns()) {
            builder.append(dialect.getQuotePrefix()).append(col.getColumn().getName()).append(dialect.getQuoteSuffix());
            builder.append(',');
        }
        // Each column leaves a trailing comma, so the last comma is dropped; columns A and B give
        // ("A","B") with the default quotes.
        if (builder.indexOf(",") != -1) {
            builder.deleteCharAt(builder.lastIndexOf(","));
        }
        builder.append(")");
        commands.add(new SqlCommandWrapper(builder.toString()));
    }

}
