package com.dravivo.model.microflows;

/** How a change item changes a member. The label is the value stored in the model. */
public enum ModelChangeActionItemType {
  SET("Set"),
  ADD("Add"),
  REMOVE("Remove");

  private final String label;

  ModelChangeActionItemType(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }
}
