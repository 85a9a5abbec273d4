package com.dravivo;

import com.dravivo.core.objectmanagement.DataValidationInfo;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IFeedback;

import scala.collection.JavaConversions$;
import scala.collection.immutable.Set;

/**
 * Writer for IFeedback objects and data validation info.
 */
public final class FeedbackWriter {
    private FeedbackWriter() { }
    /**
     * Single shared instance; the entry and validation writers call back into it.
     */
    public static FeedbackWriter MODULE$ = new FeedbackWriter();

    /**
     * Write all given feedbacks to the given writer
     */
    public void writeFeedbacks(IContext context, ResponseWriter writer, Set<IFeedback> feedbacks) {
        // An empty set writes nothing, not even the key, so the response has no feedback entry
        // rather than an empty array.
        if (feedbacks.size() > 0) {
            JsonWriter writeBuffer = writer.getJsonWriter();
            writeBuffer.key(ClientKeys.feedbackKey());
            writeBuffer.startArray();

            // Loop over all feedbacks
            feedbacks.foreach(new FeedbackEntryWriter(context, writer));

            writeBuffer.endArray();
        }
    }

    /**
     * Write the given IFeedback instance to the given writer
     */
    public void writeFeedback(IContext context, ResponseWriter writer, IFeedback feedback) {
        JsonWriter writeBuffer = writer.getJsonWriter();

        // Each feedback becomes one object with target, type, args and an optional context, in
        // that order.
        writeBuffer.startObject(); // start feedback object

        // FEEDBACKTARGET
        writeBuffer.key("target");
        // Target and type are sent as the lower-cased toString of their values.
        writeBuffer.value(feedback.getTargetType().toString().toLowerCase());

        // FEEDBACKTYPE
        writeBuffer.key("type");
        writeBuffer.value(feedback.getType().toString().toLowerCase());

        // PARAMS (map<string,object>)
        writeBuffer.key("args");
        // Each param is written into this object by ResponseWriter.writeParam.
        writeBuffer.startObject();

        // go through param map's key/value pairs
        java.util.Set<java.util.Map.Entry<String, Object>> entries = feedback.getParams().entrySet();
        JavaConversions$.MODULE$.collectionAsScalaIterable(entries).foreach(new ParamEntryWriter(context, writer));

        writeBuffer.endObject(); // end args

        // CONTEXT
        IContext feedbackContext = feedback.getContext();
        // The context block is written only when there is at least one context object or a current
        // identifier; otherwise the key is left out.
        if (feedbackContext != null && (feedbackContext.getContextObjects().size() > 0 || feedbackContext.getCurrentIdentifier() != null)) {
            // set element name
            writeBuffer.key("context");
            writeBuffer.startObject();

            // (Identifier)[]
            writeBuffer.key("items");
            writeBuffer.startArray();
            JavaConversions$.MODULE$.collectionAsScalaIterable(feedbackContext.getContextObjects()).foreach(new ContextObjectWriter(writeBuffer));
            // The current identifier's item, when there is one, comes last in items, after every
            // context object.

            // current identifier as the last item
            if (feedbackContext.getCurrentIdentifier() != null) {
                writeBuffer.startObject();
                // <entity>
                writeBuffer.key("classname");
                writeBuffer.value(feedbackContext.getCurrentIdentifier().getObjectType());
                writeBuffer.key("guid");
                // Guids are sent as the decimal string of toLong().
                writeBuffer.value(String.valueOf(feedbackContext.getCurrentIdentifier().toLong()));
                writeBuffer.endObject(); // end current identifier item
            }

            writeBuffer.endArray();

            // active guid
            if (feedbackContext.getCurrentIdentifier() != null) {
                // activeguid holds the same value as the last item's guid.
                writeBuffer.key("activeguid");
                writeBuffer.value(String.valueOf(feedbackContext.getCurrentIdentifier().toLong()));
            }

            writeBuffer.endObject(); // end context
        }

        writeBuffer.endObject(); // end feedback object
    }

    /**
     * Write all given validations to the given write buffer
     */
    public void writeValidationInfos(JsonWriter writeBuffer, scala.collection.Iterable<DataValidationInfo> validations) {
        // As with feedbacks, an empty collection leaves out the key entirely.
        if (validations.size() > 0) {
            writeBuffer.key(ClientKeys.validationKey());
            writeBuffer.startArray();

            // write all validations
            validations.foreach(new ValidationInfoWriter(writeBuffer));

            writeBuffer.endArray();
        }
    }

    /**
     * Write the given validation to the given write buffer
     */
    public void writeValidationInfo(JsonWriter w, DataValidationInfo info) {
        // One object per validation: its guid and one {name, message} entry per error field.
        w.startObject();

        // guid
        w.key("guid");
        w.value(String.valueOf(info.guid()));

        // ERRORFIELDS (name, message)
        w.key("errorFields");
        w.startArray();
        // The map's entry order decides the array order.
        JavaConversions$.MODULE$.collectionAsScalaIterable(info.errorFields().entrySet()).foreach(new ErrorFieldWriter(w));
        w.endArray();

        w.endObject();
    }

}
