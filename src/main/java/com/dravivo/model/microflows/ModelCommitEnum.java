package com.dravivo.model.microflows;

/** Whether a changed object is committed, and with its events. The label is the value stored in the model. */
public enum ModelCommitEnum {
  YES("Yes"),
  YESWITHOUTEVENTS("YesWithoutEvents"),
  NO("No");

  private final String label;

  ModelCommitEnum(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }
}
