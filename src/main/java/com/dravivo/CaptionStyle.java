/*
 * Three caption styles, each with the label getLabel returns.
 */
package com.dravivo;

public enum CaptionStyle {
	DEFAULT("Default"),
	HEADER("Header"),
	TITLE("Title");

	private String label;

	private CaptionStyle(String label) {
		this.label = label;
	}

	public String getLabel () {
		return this.label;
	}
}
