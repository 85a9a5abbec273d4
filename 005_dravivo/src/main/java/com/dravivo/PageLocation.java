package com.dravivo;

/**
 * Each constant carries a display label, returned as is by getLabel.
 */
public enum PageLocation {
	CONTENT("Content"),
	POPUP("Popup"),
	MODALPOPUP("ModalPopup");

	private String label;

	private PageLocation(String label) {
		this.label = label;
	}

	public String getLabel () {
		return this.label;
	}
}
