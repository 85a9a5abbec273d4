/*
 * Renders one ALTER SEQUENCE ... RESTART WITH statement that resets a sequence to the current
 * value held by the sequence object.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization.SQLCommand;

import java.util.List;

public class AlterSequenceRenderer extends SqlRenderer {

    public AlterSequenceRenderer(Dialect dialect) {
        super(dialect);
    }

    public void renderAlterSequence(List<SQLCommand> commands, Sequence sequence) {
        StringBuilder builder = new StringBuilder();
        // The name is always wrapped in double quotes here, not in the dialect's quote prefix and
        // suffix.
        builder.append("ALTER SEQUENCE \"");
        builder.append(sequence.getName());
        builder.append("\" RESTART WITH ");
        builder.append(sequence.getCurrentValue());

        commands.add(new SqlCommandWrapper(builder.toString()));
    }

}
