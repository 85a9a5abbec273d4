/*
 * Enum of path types, each with a display label from getLabel.
 */
package com.dravivo;

public enum PathType {
  NONE("None"),
  REFERENCE("Reference"),
  REFERENCESET("ReferenceSet");

  private String label;

  PathType(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }
}
