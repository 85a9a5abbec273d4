/*
 * Maps enumeration identifiers to translated captions for display. The map is built once, from
 * either the metadata enumeration or the report's own enum list.
 */
package com.dravivo;

import com.dravivo.core.component.ICore;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.meta.IMetaEnumValue;
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;

import java.util.HashMap;

class EnumFormatter extends ValueFormatter2 {

	/**
	 * Keyed by identifier; if an identifier repeats, the caption added last is kept.
	 */
	HashMap<String, String> captions = new HashMap<String, String>();
	
	EnumFormatter(ICore core, IContext context, IMetaPrimitive metaPrimitive) {
		super(context);
		for (IMetaEnumValue enumValue : metaPrimitive.getEnumValues()) {
			String id = enumValue.getIdentifier();
			String caption = core.getInternationalizedString(context, enumValue.getI18NCaptionKey());
			captions.put(id, caption);
		}
	}
	
	public EnumFormatter(ICore core, IContext context, EnumValueList imxEnum) {
		super(context);
		for (EnumOption enumValue : imxEnum.getValues()) {
			String id = enumValue.getIdentifier();
			String caption = core.getInternationalizedString(context, enumValue.getCaptionKey());
			captions.put(id, caption);
		}
	}

	@Override
	public String format(Object object) {
		
		if (object == null) {
			return null;
		}
		else {
			// The lookup uses the value's string form, so a stored identifier string matches
			// directly; unknown values are shown as their own text.
			String val = captions.get(object.toString());
			if (val != null) {
				return val;
			}
			else {
				return object.toString();
			}
		}
	}

}
