/*
 * Base type for dialect-specific renderers of commands that change whether a column is required;
 * Dialect.create throws without one.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization.SQLCommand;

import java.util.List;

public abstract class AlterColumnRequiredRenderer extends SqlRenderer {

    protected AlterColumnRequiredRenderer(Dialect dialect) {
        super(dialect);
    }

    public abstract void renderAlterColumnRequired(List<SQLCommand> commands, Column column);

}
