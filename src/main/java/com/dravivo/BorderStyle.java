/*
 * Enumerates the two border styles, single and double, with their labels.
 */
package com.dravivo;

public enum BorderStyle {

    SINGLE("Single"),
    DOUBLE("Double");

    private String label;

    BorderStyle(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

}
