/*
 * Enumerates aggregate kinds, none, sum, average, count, minimum and maximum, each with a fixed
 * label.
 */
package com.dravivo;

public enum AggregateType {

    NONE("None"),
    SUM("Sum"),
    AVERAGE("Average"),
    COUNT("Count"),
    MINIMUM("Minimum"),
    MAXIMUM("Maximum");

    private String label;

    AggregateType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

}
