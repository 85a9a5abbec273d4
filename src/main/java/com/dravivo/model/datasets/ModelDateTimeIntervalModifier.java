package com.dravivo.model.datasets;

/** Where a relative date range of a data-set constraint lies from today. The label is the value stored in the model. */
public enum ModelDateTimeIntervalModifier {
  LAST("Last"),
  NEXT("Next"),
  THIS("This"),
  PAST("Past"),
  FUTURE("Future"),
  ALWAYS("Always");

  private final String label;

  ModelDateTimeIntervalModifier(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }
}
