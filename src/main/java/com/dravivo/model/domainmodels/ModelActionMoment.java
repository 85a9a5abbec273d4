package com.dravivo.model.domainmodels;

/** Whether an entity event runs before or after its operation. The label is the value stored in the model. */
public enum ModelActionMoment {
  BEFORE("Before"),
  AFTER("After");

  private final String label;

  ModelActionMoment(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }
}
