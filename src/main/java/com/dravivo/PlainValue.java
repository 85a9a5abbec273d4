/*
 * Formatted text with no date format; it never reports a date value.
 */
package com.dravivo;

public class PlainValue extends FormattedValue {

	public PlainValue(String text) {
		super(text);
	}

	@Override
	boolean isDateValue() {
		return false;
	}
	
}
