/*
 * Enum of aggregate kinds, each holding the display label that getLabel returns.
 */
package com.dravivo;

public enum AggregateKind {
  SUM("Sum"),
  AVERAGE("Average"),
  COUNT("Count"),
  MINIMUM("Minimum"),
  MAXIMUM("Maximum");

  private String label;

  AggregateKind(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }
}
