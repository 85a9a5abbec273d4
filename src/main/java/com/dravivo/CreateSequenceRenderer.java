/*
 * Renders one CREATE SEQUENCE statement with the sequence name in double quotes, whatever the
 * dialect's quote strings are.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization.SQLCommand;

import java.util.List;

public class CreateSequenceRenderer extends SqlRenderer {

    public CreateSequenceRenderer(Dialect dialect) {
        super(dialect);
    }

    public void renderCreateSequence(List<SQLCommand> commands, Sequence sequence) {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE SEQUENCE \"");
        builder.append(sequence.getName());
        builder.append('"');

        Long currentSequenceValue = sequence.getCurrentValue();
        // START WITH is added only above 1, so a current value of 1 or less leaves the clause out,
        // while 5 gives START WITH 5. Unboxing means the value must not be null.
        if (currentSequenceValue > 1) {
            builder.append(" START WITH ");
            builder.append(currentSequenceValue);
        }

        commands.add(new SqlCommandWrapper(builder.toString()));
    }

}
