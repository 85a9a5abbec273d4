/*
 * Enumerates the three values no, optional and yes, each with a label.
 */
package com.dravivo;

public enum Path {

    NO("No"),
    OPTIONAL("Optional"),
    YES("Yes");

    private String label;

    Path(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

}
