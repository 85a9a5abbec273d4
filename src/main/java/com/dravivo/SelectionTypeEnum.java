/*
 * Selects the current page or everything, each value carrying its label.
 */
package com.dravivo;

public enum SelectionTypeEnum {
	SELECTPAGE("SelectPage"),
	SELECTALL("SelectAll");

	private String label;

	private SelectionTypeEnum(String label) {
		this.label = label;
	}

	public String getLabel () {
		return this.label;
	}
}
