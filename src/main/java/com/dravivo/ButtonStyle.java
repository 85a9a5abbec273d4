/*
 * Enumerates seven button styles, from default and inverse to danger, each constant storing the
 * label getLabel returns.
 */
package com.dravivo;

public enum ButtonStyle {

    DEFAULT("Default"),
    INVERSE("Inverse"),
    PRIMARY("Primary"),
    INFO("Info"),
    SUCCESS("Success"),
    WARNING("Warning"),
    DANGER("Danger");

    private String label;

    ButtonStyle(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

}
