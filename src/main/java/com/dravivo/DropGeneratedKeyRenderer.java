/*
 * Base type for dialect-specific renderers of commands that remove a column's generated key
 * behavior; Dialect.create requires one.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization.SQLCommand;

import java.util.List;

public abstract class DropGeneratedKeyRenderer extends SqlRenderer {

    protected DropGeneratedKeyRenderer(Dialect dialect) {
        super(dialect);
    }

    public abstract void renderDropGeneratedKey(List<SQLCommand> commands, Column column);

}
