/*
 * Lists, as strings, the ids of a report's non-expression fields in field order; the chart handler
 * translates them into series captions.
 */
package com.dravivo;

import java.util.ArrayList;
import java.util.List;

public class ReportColumns {
	public static List<String> getColumnNames(Entity entity) {

		List<ReportField> fields = entity.getParameters();
		List<String> namespacedAttrs = new ArrayList<String>(fields.size());
		for (ReportField field : fields) {
			if (!field.isExpression()) {
				namespacedAttrs.add(String.valueOf(field.getId()));
			}
		}
		return namespacedAttrs;
	}

}
