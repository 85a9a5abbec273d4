/*
 * Single or double trigger, each carrying the label getLabel returns.
 */
package com.dravivo;

public enum ButtonTrigger {
	SINGLE("Single"),
	DOUBLE("Double");

	private String label;

	private ButtonTrigger(String label) {
		this.label = label;
	}

	public String getLabel () {
		return this.label;
	}
}
