/*
 * Writes an identifier as a JSON object with its object type under classname and its numeric id,
 * as a decimal string, under guid. It is a Scala function so writeFeedback can run it with foreach
 * over a context's objects, writing into its open items array.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier;

import scala.Serializable;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxedUnit;

public final class IdentifierWriter extends AbstractFunction1<IDravivoIdentifier, BoxedUnit> implements Serializable {

    public static final long serialVersionUID = 0L;
    private final JsonWriter writer;

    public final void writeIdentifier(IDravivoIdentifier i) {
        this.writer.startObject();
        this.writer.writeName("classname");
        this.writer.writeString(i.getObjectType());
        this.writer.writeName("guid");
        // The long goes out as a string, in the same form writeFeedback uses for the current
        // identifier's guid.
        this.writer.writeString(String.valueOf(i.toLong()));
        this.writer.endObject();
    }

    public IdentifierWriter(JsonWriter writer) {
        this.writer = writer;
    }

    @Override
    public final Object apply(Object v1) {
        this.writeIdentifier((IDravivoIdentifier) v1);
        return BoxedUnit.UNIT;
    }
}
