/*
 * Two input styles, form or drop-down, with their getLabel labels.
 */
package com.dravivo;

public enum InputStyle {
	FORM("Form"),
	DROPDOWN("DropDown");

	private String label;

	private InputStyle(String label) {
		this.label = label;
	}

	public String getLabel () {
		return this.label;
	}
}
