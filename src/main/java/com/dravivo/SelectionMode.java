/*
 * Four selection modes, from none to simple multi, each with its label.
 */
package com.dravivo;

public enum SelectionMode {
	NONE("None"),
	SINGLE("Single"),
	MULTI("Multi"),
	SIMPLEMULTI("SimpleMulti");

	private String label;

	private SelectionMode(String label) {
		this.label = label;
	}

	public String getLabel () {
		return this.label;
	}
}
