/*
 * Serializes feedback items and validation infos as JSON through a shared JsonWriter, as a
 * singleton reached through MODULE$. writeFeedbacks and writeValidationInfos each write a named
 * array only for a non-empty collection, handing each element to a Scala function object that
 * calls back into writeFeedback or writeValidationInfo. Those per-element methods write one
 * complete object each, so the list methods must be called while the writer is inside an object
 * that can take a named field.
 */
package com.dravivo;

import com.dravivo.core.objectmanagement.DataValidationInfo;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IFeedback;

import scala.collection.JavaConversions$;
import scala.collection.immutable.Set;
import scala.runtime.BoxesRunTime;

public final class FeedbackJsonSerializer {
    public static FeedbackJsonSerializer MODULE$;

    public void writeFeedbacks(IContext context, JsonWriterContext jsonWC, Set<IFeedback> feedbacks) {
        // An empty set writes neither the key nor an empty array.
        if(feedbacks.size() > 0) {
            JsonWriter writer = jsonWC.getWriter();
            writer.writeName(JsonKeys.MODULE$.feedbackKey());
            writer.startArray();
            feedbacks.foreach(new FeedbackEntryWriter(context, jsonWC));
            writer.endArray();
        }

    }

    public void writeFeedback(IContext context, JsonWriterContext jsonWC, IFeedback feedback) {
        JsonWriter w = jsonWC.getWriter();
        w.startObject();
        w.writeName("target");
        // Target and type are written as their toString in lower case.
        w.writeString(feedback.getTargetType().toString().toLowerCase());
        w.writeName("type");
        w.writeString(feedback.getType().toString().toLowerCase());
        w.writeName("args");
        w.startObject();
        // args is always written, as an empty object when there are no params.
        java.util.Set paramsEntrySet = feedback.getParams().entrySet();
        JavaConversions$.MODULE$.collectionAsScalaIterable(paramsEntrySet).foreach(new ParamEntryWriter(context, jsonWC));
        w.endObject();
        IContext fbContext = feedback.getContext();
        // The context block is written only for a feedback context with at least one context
        // object or a current identifier; otherwise the key is left out.
        if(fbContext != null && (fbContext.getContextObjects().size() > 0 || fbContext.getCurrentIdentifier() != null)) {
            w.writeName("context");
            w.startObject();
            w.writeName("items");
            w.startArray();
            JavaConversions$.MODULE$.collectionAsScalaIterable(fbContext.getContextObjects()).foreach(new IdentifierWriter(w));
            // The current identifier, when there is one, follows the context objects as one more item.
            if(fbContext.getCurrentIdentifier() != null) {
                w.startObject();
                w.writeName("classname");
                w.writeString(fbContext.getCurrentIdentifier().getObjectType());
                w.writeName("guid");
                w.writeString(String.valueOf(BoxesRunTime.boxToLong(fbContext.getCurrentIdentifier().toLong())));
                w.endObject();
            }

            w.endArray();
            // activeguid repeats the current identifier's id, the same string written as the guid
            // of the last item.
            if(fbContext.getCurrentIdentifier() != null) {
                w.writeName("activeguid");
                w.writeString(String.valueOf(BoxesRunTime.boxToLong(fbContext.getCurrentIdentifier().toLong())));
            }

            w.endObject();
        }

        w.endObject();
    }

    public void writeValidationInfos(JsonWriter jw, scala.collection.Iterable<DataValidationInfo> validationInfos) {
        if(validationInfos.size() > 0) {
            jw.writeName(JsonKeys.MODULE$.validationKey());
            jw.startArray();
            validationInfos.foreach(new ValidationInfoWriter(jw));
            jw.endArray();
        }

    }

    public void writeValidationInfo(JsonWriter jw, DataValidationInfo dvi) {
        jw.startObject();
        jw.writeName("guid");
        // The guid is written as its String.valueOf form.
        jw.writeString(String.valueOf(dvi.guid()));
        jw.writeName("errorFields");
        jw.startArray();
        // Each error-field entry becomes one object holding its name and message.
        JavaConversions$.MODULE$.collectionAsScalaIterable(dvi.errorFields().entrySet()).foreach(new ErrorFieldWriter(jw));
        jw.endArray();
        jw.endObject();
    }

    private FeedbackJsonSerializer() {
        MODULE$ = this;
    }

    static {
        new FeedbackJsonSerializer();
    }
}
