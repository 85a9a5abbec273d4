/*
 * Four search bar kinds, from none to always open, each with its getLabel label.
 */
package com.dravivo;

public enum SearchBarType {
	NONE("None"),
	FOLDABLEOPEN("FoldableOpen"),
	FOLDABLECLOSED("FoldableClosed"),
	ALWAYSOPEN("AlwaysOpen");

	private String label;

	private SearchBarType(String label) {
		this.label = label;
	}

	public String getLabel () {
		return this.label;
	}
}
