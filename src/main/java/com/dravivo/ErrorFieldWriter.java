/*
 * Scala function that writes each error-field map entry as a JSON object, with the key under name
 * and the value under message. FeedbackWriter.writeValidationInfo applies it to a validation's
 * error fields inside its open errorFields array, sharing one JsonWriter.
 */
package com.dravivo;

import scala.Serializable;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxedUnit;

/**
 * Wrapper class to write the error fields of a validation object.
 *
 */
public final class ErrorFieldWriter
    extends AbstractFunction1<java.util.Map.Entry<String,String>, BoxedUnit>
    implements Serializable {

    private static final long serialVersionUID = 0;
    private final JsonWriter writer;

    public ErrorFieldWriter(JsonWriter writer) {
        this.writer = writer;
    }

    public final void writeError(java.util.Map.Entry<String, String> e) {
        this.writer.startObject();
        this.writer.key("name");
        this.writer.value(e.getKey());
        this.writer.key("message");
        this.writer.value(e.getValue());
        this.writer.endObject();
    }

    @Override
    public final BoxedUnit apply(java.util.Map.Entry<String, String> e) {
        writeError(e);
        return BoxedUnit.UNIT;
    }

}
