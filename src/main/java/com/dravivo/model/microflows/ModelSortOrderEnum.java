package com.dravivo.model.microflows;

/** The direction of a retrieve sorting. The label is the value stored in the model. */
public enum ModelSortOrderEnum {
  ASCENDING("Ascending"),
  DESCENDING("Descending");

  private final String label;

  ModelSortOrderEnum(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }
}
