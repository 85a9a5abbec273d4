/*
 * Scala function that writes one JSON object per identifier, with its object type under classname
 * and its numeric id as a decimal string under guid. FeedbackWriter applies it to a feedback
 * context's objects while the items array is open.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier;

import scala.Serializable;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxedUnit;

/**
 * Wrapper class to write the class name and guid of each context object.
 *
 */
public final class ContextObjectWriter
    extends AbstractFunction1<IDravivoIdentifier, BoxedUnit>
    implements Serializable {

    private static final long serialVersionUID = 0;
    private final JsonWriter writer;

    public ContextObjectWriter(JsonWriter writer) {
        this.writer = writer;
    }

    public final void writeContextObject(IDravivoIdentifier id) {
        writer.startObject();
        writer.key("classname");
        writer.value(id.getObjectType());
        writer.key("guid");
        // The long id goes out as a string value, not a JSON number.
        writer.value(String.valueOf(id.toLong()));
        writer.endObject();
    }

    @Override
    public final BoxedUnit apply(IDravivoIdentifier id) {
        writeContextObject(id);
        return BoxedUnit.UNIT;
    }

}
