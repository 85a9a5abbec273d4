/*
 * Enumerates selection modes from none to multi-select, each constant mapping to a fixed label.
 */
package com.dravivo;

public enum SelectionMode {

    NONE("None"),
    SINGLE("Single"),
    MULTI("Multi"),
    SIMPLEMULTI("SimpleMulti");

    private String label;

    SelectionMode(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

}
