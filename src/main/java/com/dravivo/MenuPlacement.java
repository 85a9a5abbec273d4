/*
 * Two menu placements, headline or sidebar, each with its label.
 */
package com.dravivo;

public enum MenuPlacement {
	HEADLINE("Headline"),
	SIDEBAR("Sidebar");

	private String label;

	private MenuPlacement(String label) {
		this.label = label;
	}

	public String getLabel () {
		return this.label;
	}
}
