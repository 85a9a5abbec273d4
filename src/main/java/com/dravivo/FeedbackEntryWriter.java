/*
 * Scala function that FeedbackWriter.writeFeedbacks applies to each feedback in a set while its
 * feedback array is open. Each call forwards to FeedbackWriter.writeFeedback with the context and
 * response writer captured at construction, so every entry goes to the same JSON stream.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IFeedback;

import scala.Serializable;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxedUnit;

/**
 * Wrapper class to write each feedback entry.
 *
 */
public final class FeedbackEntryWriter
        extends AbstractFunction1<IFeedback, BoxedUnit>
        implements Serializable {

    private static final long serialVersionUID = 0;

    private final IContext context;
    private final ResponseWriter writer;

    public FeedbackEntryWriter(IContext context, ResponseWriter writer) {
        this.context = context;
        this.writer = writer;
    }

    public final void writeFeedback(IFeedback feedback) {
        FeedbackWriter.MODULE$.writeFeedback(this.context, this.writer, feedback);
    }

    @Override
    public final BoxedUnit apply(IFeedback feedback) {
        writeFeedback(feedback);
        return BoxedUnit.UNIT;
    }
}
