/*
 * Fallback formatter that shows any value as its String.valueOf text and keeps null as null.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.core.IContext;

class PlainFormatter extends ValueFormatter2 {
	
	PlainFormatter(IContext context) {
		super(context);
	}
	
	@Override
	public String format(Object object) {
		if (object == null) {
			return null;
		}
		else {
			return String.valueOf(object);
		}
	}
}
