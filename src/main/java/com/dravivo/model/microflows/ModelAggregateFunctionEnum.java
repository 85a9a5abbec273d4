package com.dravivo.model.microflows;

/** The function of an aggregate list action. The label is the value stored in the model. */
public enum ModelAggregateFunctionEnum {
  SUM("Sum"),
  AVERAGE("Average"),
  COUNT("Count"),
  MINIMUM("Minimum"),
  MAXIMUM("Maximum");

  private final String label;

  ModelAggregateFunctionEnum(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }
}
