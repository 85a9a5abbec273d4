/*
 * Five date parts a field can hold, each with its getLabel label.
 */
package com.dravivo;

public enum DateFieldType {
	YEAR("Year"),
	MONTH("Month"),
	WEEK("Week"),
	PERIOD("Period"),
	QUARTER("Quarter");

	private String label;

	private DateFieldType(String label) {
		this.label = label;
	}

	public String getLabel () {
		return this.label;
	}
}
