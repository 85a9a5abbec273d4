package com.dravivo;

/**
 * Each constant carries a display label; getLabel returns it unchanged.
 */
public enum LineStyle {
	SINGLE("Single"),
	DOUBLE("Double");

	private String label;

	private LineStyle(String label) {
		this.label = label;
	}

	public String getLabel () {
		return this.label;
	}
}
