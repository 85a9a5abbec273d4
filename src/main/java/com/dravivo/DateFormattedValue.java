/*
 * Formatted text that also keeps the DateFormat used to produce it, and always reports itself as a
 * date value.
 */
package com.dravivo;

import java.text.DateFormat;

public class DateFormattedValue extends FormattedValue {
	private DateFormat format;
	
	public DateFormattedValue(String text, DateFormat format) {
		super(text);
		this.format = format;
	}
	
	public DateFormat getFormat() {
		return format;
	}
	
	@Override
	public boolean isDateValue() {
		return true;
	}
}
