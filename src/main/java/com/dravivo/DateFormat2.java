/*
 * Three date display formats, each carrying the label getLabel returns.
 */
package com.dravivo;

public enum DateFormat2 {
	DEFAULT("Default"),
	MONTHNAME("MonthName"),
	WEEKDAYNAME("WeekdayName");

	private String label;

	private DateFormat2(String label) {
		this.label = label;
	}

	public String getLabel () {
		return this.label;
	}
}
