/*
 * Three validation list scopes, each carrying the label getLabel returns.
 */
package com.dravivo;

public enum FormValidationList {
	NONE("None"),
	WIDGET("Widget"),
	ALL("All");

	private String label;

	private FormValidationList(String label) {
		this.label = label;
	}

	public String getLabel () {
		return this.label;
	}
}
