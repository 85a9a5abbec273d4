package com.dravivo;

/**
 * Each label is the constant's text form, e.g. CENTER gives "Center".
 */
public enum Alignment {
  LEFT("Left"),
  CENTER("Center"),
  RIGHT("Right");

  private String label;

  Alignment(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }
}
