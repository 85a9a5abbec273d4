package com.dravivo.model.domainmodels;

/** Which side of an association stores it: the parent alone, or both. The label is the value stored in the model. */
public enum ModelAssociationOwner {
  DEFAULT("Default"),
  BOTH("Both");

  private final String label;

  ModelAssociationOwner(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }
}
