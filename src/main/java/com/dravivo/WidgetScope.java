/*
 * Applies per region or to the full widget, with labels.
 */
package com.dravivo;

public enum WidgetScope {
	PERREGION("PerRegion"),
	FULLWIDGET("FullWidget");

	private String label;

	private WidgetScope(String label) {
		this.label = label;
	}

	public String getLabel () {
		return this.label;
	}
}
