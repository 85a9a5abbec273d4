/*
 * Three size units, auto, pixels or percentage, with their labels.
 */
package com.dravivo;

public enum SizeUnit {
	AUTO("Auto"),
	PIXELS("Pixels"),
	PERCENTAGE("Percentage");

	private String label;

	private SizeUnit(String label) {
		this.label = label;
	}

	public String getLabel () {
		return this.label;
	}
}
