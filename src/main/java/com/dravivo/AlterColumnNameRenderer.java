/*
 * Base type for dialect-specific renderers that add the commands renaming a column; Dialect.create
 * throws when a dialect sets none.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization.SQLCommand;

import java.util.List;

public abstract class AlterColumnNameRenderer extends SqlRenderer {

    protected AlterColumnNameRenderer(Dialect dialect) {
        super(dialect);
    }

    public abstract void renderAlterColumnName(List<SQLCommand> commands, Column column, String newName);

}
