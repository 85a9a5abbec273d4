/*
 * Enumerates the scopes none, widget and all, each constant carrying a fixed label.
 */
package com.dravivo;

public enum ScopeType {

    NONE("None"),
    WIDGET("Widget"),
    ALL("All");

    private String label;

    ScopeType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

}
