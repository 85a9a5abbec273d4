/*
 * Holds formatted text; each subclass says whether it is a date.
 */
package com.dravivo;

public abstract class FormattedValue {
	private String text;
	
	public FormattedValue(String text) {
		this.text = text;
	}
	
	abstract boolean isDateValue();
	
	public String getText() {
		return text;
	}
}
