package com.dravivo.model.domainmodels;

/** Whether an association refers to one object or to a set. The label is the value stored in the model. */
public enum ModelAssociationType {
  REFERENCE("Reference"),
  REFERENCESET("ReferenceSet");

  private final String label;

  ModelAssociationType(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }
}
