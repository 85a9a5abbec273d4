/*
 * Three widget kinds, normal, hidden or read-only, with labels.
 */
package com.dravivo;

public enum WidgetType {
	NORMAL("Normal"),
	HIDDEN("Hidden"),
	READONLY("ReadOnly");

	private String label;

	private WidgetType(String label) {
		this.label = label;
	}

	public String getLabel () {
		return this.label;
	}
}
