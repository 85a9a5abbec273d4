/*
 * Renders as a button or a link, with labels.
 */
package com.dravivo;

public enum RenderMode {
	BUTTON("Button"),
	LINK("Link");

	private String label;

	private RenderMode(String label) {
		this.label = label;
	}

	public String getLabel () {
		return this.label;
	}
}
