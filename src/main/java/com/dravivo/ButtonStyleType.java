/*
 * Enum of button style types, each holding the display label that getLabel returns.
 */
package com.dravivo;

public enum ButtonStyleType {
  DEFAULT("Default"),
  INVERSE("Inverse"),
  PRIMARY("Primary"),
  INFO("Info"),
  SUCCESS("Success"),
  WARNING("Warning"),
  DANGER("Danger");

  private String label;

  ButtonStyleType(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }
}
