package com.dravivo.model.domainmodels;

/** What an access rule lets its roles do with a member. The label is the value stored in the model. */
public enum ModelMemberAccessRights {
  NONE("None"),
  READONLY("ReadOnly"),
  READWRITE("ReadWrite");

  private final String label;

  ModelMemberAccessRights(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }
}
