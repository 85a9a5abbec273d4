/*
 * Enum of value type kinds, from void through primitives to objects, each with a display label
 * from getLabel.
 */
package com.dravivo;

public enum TypeKind {
  VOID("Void"),
  BOOLEAN("Boolean"),
  INTEGER("Integer"),
  FLOAT("Float"),
  DATETIME("DateTime"),
  STRING("String"),
  OBJECT("Object");

  private String label;

  TypeKind(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }
}
