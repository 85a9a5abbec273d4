package com.dravivo.model.forms;

/** The direction of a sort. The label is the value stored in the model. */
public enum ModelSortOrderType {
  ASCENDING("Ascending"),
  DESCENDING("Descending");

  private final String label;

  ModelSortOrderType(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }
}
