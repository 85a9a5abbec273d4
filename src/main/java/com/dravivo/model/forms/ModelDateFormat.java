package com.dravivo.model.forms;

/** How a date and time value is shown. The label is the value stored in the model. */
public enum ModelDateFormat {
  DATE("Date"),
  TIME("Time"),
  DATETIME("DateTime"),
  CUSTOM("Custom");

  private final String label;

  ModelDateFormat(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }
}
