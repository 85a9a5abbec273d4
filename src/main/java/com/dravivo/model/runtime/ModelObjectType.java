package com.dravivo.model.runtime;

/** The kind of model object a rename or id mapping is about. The label is the value stored in the model. */
public enum ModelObjectType {
  ENTITY("Entity"),
  ATTRIBUTE("Attribute"),
  ASSOCIATION("Association"),
  INDEX("Index");

  private final String label;

  ModelObjectType(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }
}
