/*
 * Eight filter comparison operators; getLabel gives each label, e.g. GreaterOrEqual for
 * GREATEROREQUAL.
 */
package com.dravivo;

public enum FilterOperator {
	CONTAINS("Contains"),
	STARTSWITH("StartsWith"),
	GREATER("Greater"),
	GREATEROREQUAL("GreaterOrEqual"),
	EQUAL("Equal"),
	NOTEQUAL("NotEqual"),
	SMALLEROREQUAL("SmallerOrEqual"),
	SMALLER("Smaller");

	private String label;

	private FilterOperator(String label) {
		this.label = label;
	}

	public String getLabel () {
		return this.label;
	}
}
