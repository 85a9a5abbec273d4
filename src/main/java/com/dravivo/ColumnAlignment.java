/*
 * Enum of column alignments, each with a display label from getLabel.
 */
package com.dravivo;

public enum ColumnAlignment {
  LEFT("Left"),
  CENTER("Center"),
  RIGHT("Right");

  private String label;

  ColumnAlignment(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }
}
