/*
 * Base type for dialect-specific renderers of sequence rename commands; Dialect.create throws when
 * a dialect has not set one.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization.SQLCommand;

import java.util.List;

public abstract class AlterSequenceNameRenderer extends SqlRenderer {

    public AlterSequenceNameRenderer(Dialect dialect) {
        super(dialect);
    }

    public abstract void renderAlterSequenceName(List<SQLCommand> commands, Sequence sequence, String newName);

}
