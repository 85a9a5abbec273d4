package com.dravivo.model.datasets;

/** The length of a relative date range of a data-set constraint. The label is the value stored in the model. */
public enum ModelDateTimeIntervalLength {
  PERIOD("Period"),
  DAY("Day"),
  WEEK("Week"),
  MONTH("Month"),
  QUARTER("Quarter"),
  YEAR("Year");

  private final String label;

  ModelDateTimeIntervalLength(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }
}
