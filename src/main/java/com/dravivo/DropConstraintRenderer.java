/*
 * Renders one ALTER TABLE ... DROP CONSTRAINT statement that drops the table's primary key
 * constraint by name. The primary key is the only constraint it can name, so the table must have
 * one.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization.SQLCommand;

import java.util.List;

public class DropConstraintRenderer extends SqlRenderer {

    public DropConstraintRenderer(Dialect dialect) {
        super(dialect);
    }

    public void renderDropConstraint(List<SQLCommand> commands, Table table) {
        StringBuilder builder = new StringBuilder();
        builder.append("ALTER TABLE ");
        builder.append(dialect.getQuotePrefix());
        builder.append(table.getName());
        builder.append(dialect.getQuoteSuffix());

        SqlFormat.appendNewLine(builder);

        builder.append("DROP CONSTRAINT ");
        builder.append(dialect.getQuotePrefix());
        builder.append(table.getPrimaryKey().getName());
        builder.append(dialect.getQuoteSuffix());

        commands.add(new SqlCommandWrapper(builder.toString()));
    }

}
