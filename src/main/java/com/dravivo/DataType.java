/*
 * Enumerates data types from void through primitives and date-time to object, each with a label
 * for getLabel.
 */
package com.dravivo;

public enum DataType {

    VOID("Void"),
    BOOLEAN("Boolean"),
    INTEGER("Integer"),
    FLOAT("Float"),
    DATETIME("DateTime"),
    STRING("String"),
    OBJECT("Object");

    private String label;

    DataType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

}
