package com.dravivo;

/**
 * Each constant carries a display label; getLabel returns it unchanged.
 */
public enum ActionControl {
	BUTTON("Button"),
	LINK("Link");

	private String label;

	private ActionControl(String label) {
		this.label = label;
	}

	public String getLabel () {
		return this.label;
	}
}
