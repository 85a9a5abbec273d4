/*
 * Three places a form can open, each with the label getLabel returns.
 */
package com.dravivo;

public enum FormLocation {
	CONTENT("Content"),
	POPUP("Popup"),
	MODALPOPUP("ModalPopup");

	private String label;

	private FormLocation(String label) {
		this.label = label;
	}

	public String getLabel () {
		return this.label;
	}
}
