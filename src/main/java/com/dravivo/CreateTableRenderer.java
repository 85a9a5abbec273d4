/*
 * Renders one CREATE TABLE statement: the quoted header, then one column definition per line
 * inside the parentheses, then the dialect's table constraints before the closing parenthesis.
 * appendColumns puts commas only between columns, and renderCreateTable adds the comma that
 * separates the last column from the constraint clause.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization.SQLCommand;

import java.util.Iterator;
import java.util.List;

public class CreateTableRenderer extends SqlRenderer {

    public CreateTableRenderer(Dialect dialect) {
        super(dialect);
    }

    public void renderCreateTable(List<SQLCommand> commands, Table table) {
        StringBuilder builder = new StringBuilder();

        appendCreateTableHeader(builder, table);
        builder.append(" (");

        appendColumns(builder, table);

        // Needed because appendColumns leaves no comma after the last column; columns A and B give
        // ( A..., B..., constraints).
        builder.append(",");

        SqlFormat.appendNewLine(builder);

        dialect.renderTableConstraints(builder, table);
        builder.append(')');

        commands.add(new SqlCommandWrapper(builder.toString()));
    }

    private void appendCreateTableHeader(StringBuilder builder, Table table) {
        builder.append("CREATE TABLE ");
        builder.append(dialect.getQuotePrefix());
        builder.append(table.getName());
        builder.append(dialect.getQuoteSuffix());
    }

    private void appendColumns(StringBuilder builder, Table table) {
        // Each column starts on a new line via SqlFormat before its definition is appended through
        // the dialect.
        for (Iterator<Column> it = table.getColumns().iterator(); it.hasNext();) {
            Column column = it.next();

            SqlFormat.appendNewLine(builder);
            dialect.renderColumnDefinition(builder, column);

            //append , in case there is a next iteration (e.g. next column or constraint)
            if (it.hasNext()) {
                builder.append(",");
            }
        }

    }

}
