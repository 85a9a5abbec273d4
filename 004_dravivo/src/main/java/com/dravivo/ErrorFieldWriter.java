/*
 * Writes one map entry as a JSON object whose name field holds the key and whose message field
 * holds the value. It is a one-argument Scala function so writeValidationInfo can run it with
 * foreach, and every call appends to the JsonWriter shared with that caller, inside its open
 * errorFields array.
 */
package com.dravivo;

import java.util.Map;

import scala.Serializable;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxedUnit;

public final class ErrorFieldWriter extends AbstractFunction1<Map.Entry<String, String>, BoxedUnit> implements Serializable {

    public static final long serialVersionUID = 0L;
    private final JsonWriter writer;

    public final void writeErrorField(Map.Entry<String, String> errorFieldEI) {
        this.writer.startObject();
        this.writer.writeName("name");
        this.writer.writeString((String) errorFieldEI.getKey());
        this.writer.writeName("message");
        this.writer.writeString((String) errorFieldEI.getValue());
        this.writer.endObject();
    }

    public ErrorFieldWriter(JsonWriter writer) {
        this.writer = writer;
    }

    @Override
    public final BoxedUnit apply(Map.Entry<String, String> v1) {
        // The Unit result marks the call as side-effect only; the written JSON is its whole
        // output.
        this.writeErrorField(v1);
        return BoxedUnit.UNIT;
    }
}
