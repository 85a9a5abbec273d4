/*
 * Base type for dialect-specific renderers turning an old and a new column into type-change
 * commands; Dialect.create requires one.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization.SQLCommand;

import java.util.List;

public abstract class AlterColumnTypeRenderer extends SqlRenderer {

    protected AlterColumnTypeRenderer(Dialect dialect) {
        super(dialect);
    }

    public abstract void renderAlterColumnType(List<SQLCommand> commands, Column oldColumn, Column newColumn);

}
