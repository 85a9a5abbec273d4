package com.dravivo.webui.reporting;

/** A data-set parameter as a Java data set receives it: a range (begin/end, each applied or not) or a single value. */
public interface IDataSetParameter<T> {
  T getBegin();

  T getEnd();

  boolean mustApplyBegin();

  boolean mustApplyEnd();

  T getSingleValue();

  boolean hasSingleValue();
}
