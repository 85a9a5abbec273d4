/*
 * Enumerates the modes always, never and conditional, each constant carrying the label getLabel
 * returns.
 */
package com.dravivo;

public enum ConditionalMode {

    ALWAYS("Always"),
    NEVER("Never"),
    CONDITIONAL("Conditional");

    private String label;

    ConditionalMode(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

}
