package com.dravivo.model.projects;

/** How much the runtime checks security. The label is the value stored in the model. */
public enum ModelSecurityLevel {
  CHECKNOTHING("CheckNothing"),
  CHECKEVERYTHING("CheckEverything");

  private final String label;

  ModelSecurityLevel(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }
}
