/*
 * Enumerates left, center and right alignment, each constant holding the label getLabel returns.
 */
package com.dravivo;

public enum HorizontalAlignment {

    LEFT("Left"),
    CENTER("Center"),
    RIGHT("Right");

    private String label;

    HorizontalAlignment(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

}
