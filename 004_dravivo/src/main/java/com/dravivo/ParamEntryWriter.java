/*
 * Hands each key-value entry of a feedback's parameter map to JsonWriterContext.writeParam, as a
 * Scala function that writeFeedback runs with foreach inside the args object.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.core.IContext;

import java.util.Map;

import scala.Serializable;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxedUnit;

public final class ParamEntryWriter extends AbstractFunction1<Map.Entry<String, Object>, BoxedUnit> implements Serializable {

    public static final long serialVersionUID = 0L;
    private final IContext context;
    private final JsonWriterContext jsonContext;

    public final void writeParam(Map.Entry<String, Object> paramEI) {
        // The key is cast to String, while the value goes on untyped, so how it is rendered is
        // decided by writeParam.
        this.jsonContext.writeParam(this.context, (String) paramEI.getKey(), paramEI.getValue());
    }

    public ParamEntryWriter(IContext context, JsonWriterContext jsonContext) {
        this.context = context;
        this.jsonContext = jsonContext;
    }

    @Override
    public final Object apply(Object v1) {
        this.writeParam((Map.Entry) v1);
        return BoxedUnit.UNIT;
    }
}
