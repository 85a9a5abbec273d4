package com.dravivo;

/**
 * Each constant carries a display label; getLabel returns it unchanged.
 */
public enum ScopeOption {
	NONE("None"),
	WIDGET("Widget"),
	ALL("All");

	private String label;

	private ScopeOption(String label) {
		this.label = label;
	}

	public String getLabel () {
		return this.label;
	}
}
