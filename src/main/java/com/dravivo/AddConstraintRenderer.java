/*
 * Builds one ALTER TABLE ... ADD statement whose body is the table's constraint clause, as
 * rendered by the dialect's table constraint renderer. The table name is wrapped in the dialect's
 * quote strings, and the finished text is appended to the caller's command list as one command.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization.SQLCommand;

import java.util.List;

public class AddConstraintRenderer extends SqlRenderer {
    
    public AddConstraintRenderer(Dialect dialect) {
        super(dialect);
    }

    public void renderAddConstraint(List<SQLCommand> commands, Table table) {
        StringBuilder builder = new StringBuilder();
        builder.append("ALTER TABLE ");
        builder.append(dialect.getQuotePrefix());
        builder.append(table.getName());
        builder.append(dialect.getQuoteSuffix());

        SqlFormat.appendNewLine(builder);

        builder.append("ADD ");
        dialect.renderTableConstraints(builder, table);

        commands.add(new SqlCommandWrapper(builder.toString()));
    }

}
