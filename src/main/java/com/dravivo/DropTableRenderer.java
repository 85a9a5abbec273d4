/*
 * Renders one DROP TABLE statement with the table name wrapped in the dialect's quote strings. The
 * text is appended to the caller's command list as a single command.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization.SQLCommand;

import java.util.List;

public class DropTableRenderer extends SqlRenderer {

    public DropTableRenderer(Dialect dialect) {
        super(dialect);
    }

    public void renderDropTable(List<SQLCommand> commands, Table table) {
        StringBuilder builder = new StringBuilder();
        builder.append("DROP TABLE ");
        builder.append(dialect.getQuotePrefix());
        builder.append(table.getName());
        builder.append(dialect.getQuoteSuffix());
        commands.add(new SqlCommandWrapper(builder.toString()));
    }

}
