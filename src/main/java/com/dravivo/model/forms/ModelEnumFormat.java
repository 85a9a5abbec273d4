package com.dravivo.model.forms;

/** How an enumeration value is shown. The label is the value stored in the model. */
public enum ModelEnumFormat {
  TEXT("Text"),
  IMAGE("Image");

  private final String label;

  ModelEnumFormat(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }
}
