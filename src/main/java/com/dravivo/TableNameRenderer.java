/*
 * Base type for dialect-specific table rename renderers; Dialect.create throws unless the dialect
 * sets one.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization.SQLCommand;

import java.util.List;

public abstract class TableNameRenderer extends SqlRenderer {
    
    public TableNameRenderer(Dialect dialect) {
        super(dialect);
    }

    public abstract void renderTableName(List<SQLCommand> commands, Table table, String newName);

}
