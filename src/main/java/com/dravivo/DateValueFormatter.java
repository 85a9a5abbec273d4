/*
 * Formats date cell values in the user's locale, either as the locale's short date with a
 * four-digit year or with a given pattern.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.core.IContext;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

class DateValueFormatter extends ValueFormatter2 {

	DateFormat dateFormat;
	
	DateValueFormatter(IContext context) {
		super(context);
		dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, context.getSession().getComponent().core().getLocale(context));
		if (dateFormat instanceof SimpleDateFormat) {
			String format = ((SimpleDateFormat) dateFormat).toPattern();
			// A two-digit year is widened; for example, "M/d/yy" becomes "M/d/yyyy". A pattern
			// that already holds yyyy is kept as it is.
			if (!format.contains("yyyy")) {
				format = format.replace("yy", "yyyy");
				dateFormat = new SimpleDateFormat(format, context.getSession().getComponent().core().getLocale(context));
			}
		}
	}
	
	public DateValueFormatter(IContext context, String format) {
		super(context);
		dateFormat = new SimpleDateFormat(format, context.getSession().getComponent().core().getLocale(context));
	}
	
	@Override
	public String format(Object object) {
		if (object == null) {
			return null;
		}
		else {
			// DateFormat rejects values that are neither dates nor numbers; those values, and any
			// other failure, fall back to toString.
			try {
				return dateFormat.format(object);
			} catch(Throwable e) {
				return object.toString();
			}
		}
	}

}
