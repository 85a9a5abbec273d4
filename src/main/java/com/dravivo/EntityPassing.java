/*
 * Enum of entity passing modes, each with a display label from getLabel.
 */
package com.dravivo;

public enum EntityPassing {
  NO("No"),
  OPTIONAL("Optional"),
  YES("Yes");

  private String label;

  EntityPassing(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }
}
