/*
 * Renders one DROP INDEX statement that names only the quoted index. The index's table is not part
 * of the statement, and the text is added as a single command.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization.SQLCommand;

import java.util.List;

public class DropIndexRenderer extends SqlRenderer {

    public DropIndexRenderer(Dialect dialect) {
        super(dialect);
    }

    public void renderDropIndex(List<SQLCommand> commands, Index index) {
        StringBuilder builder = new StringBuilder();
        builder.append("DROP INDEX ");
        builder.append(dialect.getQuotePrefix());
        builder.append(index.getName());
        builder.append(dialect.getQuoteSuffix());

        commands.add(new SqlCommandWrapper(builder.toString()));
    }

}
