/*
 * Renders one DROP SEQUENCE statement. The sequence name is always wrapped in double quotes rather
 * than the dialect's quote prefix and suffix.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization.SQLCommand;

import java.util.List;

public class DropSequenceRenderer extends SqlRenderer {

    public DropSequenceRenderer(Dialect dialect) {
        super(dialect);
    }

    public void renderDropSequence(List<SQLCommand> commands, Sequence sequence) {
        StringBuilder builder = new StringBuilder();
        builder.append("DROP SEQUENCE \"");
        builder.append(sequence.getName());
        builder.append('"');
        commands.add(new SqlCommandWrapper(builder.toString()));
    }

}
