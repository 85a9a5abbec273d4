package com.dravivo.model.domainmodels;

/** The operation an entity event belongs to. The label is the value stored in the model. */
public enum ModelEventType {
  CREATE("Create"),
  COMMIT("Commit"),
  DELETE("Delete"),
  ROLLBACK("RollBack");

  private final String label;

  ModelEventType(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }
}
