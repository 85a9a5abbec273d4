/*
 * Whether something is editable always, never or on a condition, with labels.
 */
package com.dravivo;

public enum EditableMode {
	ALWAYS("Always"),
	NEVER("Never"),
	CONDITIONAL("Conditional");

	private String label;

	private EditableMode(String label) {
		this.label = label;
	}

	public String getLabel () {
		return this.label;
	}
}
