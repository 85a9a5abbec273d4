/*
 * Scala function that FeedbackWriter.writeValidationInfos applies to each validation while its
 * array is open. Each call hands the captured JsonWriter and the validation back to
 * FeedbackWriter.writeValidationInfo, which writes the guid and error fields.
 */
package com.dravivo;

import com.dravivo.core.objectmanagement.DataValidationInfo;

import scala.Serializable;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxedUnit;

/**
 * Wrapper class to write each validation object.
 *
 */
public final class ValidationInfoWriter
    extends AbstractFunction1<DataValidationInfo, BoxedUnit>
    implements Serializable {

    private static final long serialVersionUID = 0;
    private final JsonWriter writer;

    public ValidationInfoWriter(JsonWriter writer) {
        this.writer = writer;
    }

    public final void writeValidationInfo(DataValidationInfo i) {
        FeedbackWriter.MODULE$.writeValidationInfo(this.writer, i);
    }

    @Override
    public final BoxedUnit apply(DataValidationInfo i) {
        writeValidationInfo(i);
        return BoxedUnit.UNIT;
    }

}
