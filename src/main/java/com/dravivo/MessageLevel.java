/*
 * Three message severities, from information to error, each with its label.
 */
package com.dravivo;

public enum MessageLevel {
	INFORMATION("Information"),
	WARNING("Warning"),
	ERROR("Error");

	private String label;

	private MessageLevel(String label) {
		this.label = label;
	}

	public String getLabel () {
		return this.label;
	}
}
