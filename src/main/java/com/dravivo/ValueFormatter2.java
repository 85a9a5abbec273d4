/*
 * Base for the formatters that turn one cell value into display text.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.core.IContext;

abstract class ValueFormatter2 {

	IContext context;

	ValueFormatter2(IContext context) {
		this.context = context;
	}
	
	abstract String format(Object rowData);

	
}
