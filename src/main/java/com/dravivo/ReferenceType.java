/*
 * Enum of reference kinds, covering attributes, entities, forms, microflows, images and strings,
 * each with a display label from getLabel.
 */
package com.dravivo;

public enum ReferenceType {
  ATTRIBUTE("Attribute"),
  BOOLEAN("Boolean"),
  ENTITY("Entity"),
  ENTITYCONSTRAINT("EntityConstraint"),
  ENUMERATION("Enumeration"),
  FORM("Form"),
  IMAGE("Image"),
  INTEGER("Integer"),
  MICROFLOW("Microflow"),
  OBJECT("Object"),
  STRING("String"),
  TRANSLATABLESTRING("TranslatableString");

  private String label;

  ReferenceType(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }
}
