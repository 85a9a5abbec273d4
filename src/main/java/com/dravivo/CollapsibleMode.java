/*
 * Whether a section can collapse and, if so, its starting state, each with a label.
 */
package com.dravivo;

public enum CollapsibleMode {
	NO("No"),
	YESINITIALLYEXPANDED("YesInitiallyExpanded"),
	YESINITIALLYCOLLAPSED("YesInitiallyCollapsed");

	private String label;

	private CollapsibleMode(String label) {
		this.label = label;
	}

	public String getLabel () {
		return this.label;
	}
}
