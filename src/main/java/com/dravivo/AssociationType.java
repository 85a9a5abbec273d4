/*
 * Enumerates association kinds, none, single reference and reference set, each with a fixed label.
 */
package com.dravivo;

public enum AssociationType {

    NONE("None"),
    REFERENCE("Reference"),
    REFERENCESET("ReferenceSet");

    private String label;

    AssociationType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

}
