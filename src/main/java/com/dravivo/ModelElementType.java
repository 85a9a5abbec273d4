/*
 * Enumerates twelve model element kinds, such as attribute, entity, form and microflow, each
 * constant holding a fixed label set in the constructor and returned by getLabel.
 */
package com.dravivo;

public enum ModelElementType {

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

    ModelElementType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

}
