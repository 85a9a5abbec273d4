/*
 * Three places validation messages are laid out, each with its getLabel label.
 */
package com.dravivo;

public enum ValidationMessageLayout {
	INLINEATTOP("InlineAtTop"),
	INLINEATBOTTOM("InlineAtBottom"),
	FORM("Form");

	private String label;

	private ValidationMessageLayout(String label) {
		this.label = label;
	}

	public String getLabel () {
		return this.label;
	}
}
