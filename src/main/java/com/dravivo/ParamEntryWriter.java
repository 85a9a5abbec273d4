/*
 * Scala function that FeedbackWriter.writeFeedback applies to each entry of a feedback's parameter
 * map while the args object is open. It hands each key and value, with the context captured at
 * construction, to ResponseWriter.writeParam, which does the writing.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.core.IContext;

import scala.Serializable;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxedUnit;

/**
 * Wrapper class to call writer.writeParam to write each parameter entry.
 *
 */
public final class ParamEntryWriter
    extends AbstractFunction1<java.util.Map.Entry<String,Object>, BoxedUnit>
    implements Serializable {

    private static final long serialVersionUID = 0;

    private final IContext context;
    private final ResponseWriter writer;

    public ParamEntryWriter(IContext context, ResponseWriter writer) {
        this.context = context;
        this.writer = writer;
    }

    public final void writeParam(java.util.Map.Entry<String, Object> paramEntry) {
        this.writer.writeParam(context, paramEntry.getKey(), paramEntry.getValue());
    }

    @Override
    public final BoxedUnit apply(java.util.Map.Entry<String, Object> paramEntry) {
        writeParam(paramEntry);
        return BoxedUnit.UNIT;
    }

}
