/*
 * Wraps FeedbackJsonSerializer.writeFeedback as a one-argument Scala function so writeFeedbacks
 * can run it with foreach over a set of feedback items. The context and JSON writer context given
 * at construction are reused for every item, so all entries go to the same writer.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IFeedback;

import scala.Serializable;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxedUnit;

public final class FeedbackEntryWriter extends AbstractFunction1<IFeedback, BoxedUnit> implements Serializable {

    public static final long serialVersionUID = 0L;
    private final IContext context;
    private final JsonWriterContext jsonContext;

    public final void writeFeedbackEntry(IFeedback fb) {
        FeedbackJsonSerializer.MODULE$.writeFeedback(this.context, this.jsonContext, fb);
    }

    public FeedbackEntryWriter(IContext context, JsonWriterContext jsonContext) {
        this.context = context;
        this.jsonContext = jsonContext;
    }

    @Override
    public final Object apply(Object v1) {
        // The cast expects every element to be an IFeedback; any other element throws
        // ClassCastException.
        this.writeFeedbackEntry((IFeedback) v1);
        return BoxedUnit.UNIT;
    }
}
