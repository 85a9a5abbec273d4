package com.dravivo;

/**
 * Each constant carries a display label; getLabel returns it unchanged.
 */
public enum FoldState {
	NONE("None"),
	FOLDABLEOPEN("FoldableOpen"),
	FOLDABLECLOSED("FoldableClosed"),
	ALWAYSOPEN("AlwaysOpen");

	private String label;

	private FoldState(String label) {
		this.label = label;
	}

	public String getLabel () {
		return this.label;
	}
}
