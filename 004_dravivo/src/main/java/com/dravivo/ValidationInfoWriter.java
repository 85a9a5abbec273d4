/*
 * Adapts FeedbackJsonSerializer.writeValidationInfo into a one-argument Scala function so
 * writeValidationInfos can write each validation entry with foreach. Every call writes through the
 * one JsonWriter passed at construction.
 */
package com.dravivo;

import com.dravivo.core.objectmanagement.DataValidationInfo;

import scala.Serializable;
import scala.runtime.AbstractFunction1;
import scala.runtime.BoxedUnit;

public final class ValidationInfoWriter extends AbstractFunction1<DataValidationInfo, BoxedUnit> implements Serializable {

    public static final long serialVersionUID = 0L;
    private final JsonWriter writer;

    public final void writeValidationInfoEntry(DataValidationInfo dvi) {
        FeedbackJsonSerializer.MODULE$.writeValidationInfo(this.writer, dvi);
    }

    public ValidationInfoWriter(JsonWriter writer) {
        this.writer = writer;
    }

    @Override
    public final Object apply(Object v1) {
        // Any element that is not a DataValidationInfo fails this cast.
        this.writeValidationInfoEntry((DataValidationInfo) v1);
        return BoxedUnit.UNIT;
    }
}
