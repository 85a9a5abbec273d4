/*
 * Enumerates date display modes, default, month name and weekday name, each with a label.
 */
package com.dravivo;

public enum DateDisplayMode {

    DEFAULT("Default"),
    MONTHNAME("MonthName"),
    WEEKDAYNAME("WeekdayName");

    private String label;

    DateDisplayMode(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

}
