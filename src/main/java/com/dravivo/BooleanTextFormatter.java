/*
 * Renders boolean cell values as the localized true and false captions used by the data grid, and
 * leaves other values as plain text.
 */
package com.dravivo;

import com.dravivo.core.component.ICore;
import com.dravivo.core.component.LocalComponent;
import com.dravivo.systemwideinterfaces.core.IContext;

class BooleanTextFormatter extends ValueFormatter2 {

	String trueText;
	String falseText;
	
	
	BooleanTextFormatter(LocalComponent component, ICore core, IContext context) {
		super(context);
		// The system text mapping supplies caption keys, which are translated for the context's
		// language once, here at construction.
		String trueCaption = component.runtime().getModelProjectStore().getSystemTextKeyMapping().get("dravivo.widget.MxDataGrid.true");
		String falseCaption = component.runtime().getModelProjectStore().getSystemTextKeyMapping().get("dravivo.widget.MxDataGrid.false");
		trueText = core.getInternationalizedString(context, trueCaption);
		falseText =  core.getInternationalizedString(context, falseCaption);
	}
	
	@Override
	public String format(Object object) {
		if (object == null) {
			return null;
		}
		else {
			if (Boolean.TRUE.equals(object)) {
				return trueText;
			} else if (Boolean.FALSE.equals(object)) {
				return falseText;
			}
			else {
				// Anything that is not a Boolean, such as the string "true", falls through to
				// toString.
				return object.toString();
			}
		}
	}

}
