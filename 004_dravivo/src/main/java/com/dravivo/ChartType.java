/*
 * Enumerates chart kinds, each constant holding a label set once in the constructor and returned
 * by getLabel.
 */
package com.dravivo;

public enum ChartType {

    VERTICALBARS("VerticalBars"),
    VERTICALBARS3D("VerticalBars3D"),
    HORIZONTALBARS("HorizontalBars"),
    LINES("Lines"),
    AREA("Area");

    private String label;

    ChartType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

}
