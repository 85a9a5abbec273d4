/*
 * Same two values as RenderMode, button or link, with labels.
 */
package com.dravivo;

public enum RenderMode2 {
	BUTTON("Button"),
	LINK("Link");

	private String label;

	private RenderMode2(String label) {
		this.label = label;
	}

	public String getLabel () {
		return this.label;
	}
}
