/*
 * Turns one grid row, either a data row or a domain object, into display texts, one per column,
 * for export. formatRow walks the columns, and a column whose path has association steps goes
 * through formatAssociation. That method follows the steps recursively and then formats every
 * object it reached, joining the texts with commas. formatValue reads the attribute under
 * read-access checks, and formatPrimitive chooses the output by primitive type, export format and
 * the localized flag. With addDateFormat set, dates keep their DateFormat by way of
 * DateFormattedValue; context, core, model store and export settings are fixed at construction.
 */
package com.dravivo;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.dravivo.core.component.ICore;
import com.dravivo.model.forms.ModelDateFormat;
import com.dravivo.modelstorage.ProjectModelStore;
import com.dravivo.systemwideinterfaces.DravivoRuntimeException;
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataColumnSchema;
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataRow;
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataTable;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;
import com.dravivo.systemwideinterfaces.core.IDravivoObjectMember;
import com.dravivo.systemwideinterfaces.core.meta.IMetaEnumValue;
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;
import com.dravivo.util.paths.AttributePath;
import com.dravivo.util.paths.MetaObjectPathStep;
import com.dravivo.util.timezone.TimeZoneUtil;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ValueFormatter {
	private final IContext context;
	/**
	 * Decides whether decimals use CSV formatting and which grouping and decimal separators apply.
	 */
	private final ExportConfig exportSettings;
	private final ICore core;
	private final ProjectModelStore modelStore;

	protected ValueFormatter(IContext context, ICore core,
			ProjectModelStore modelStore, ExportConfig exportSettings) {
		super();
		this.context = context;
		this.modelStore = modelStore;
		this.exportSettings = exportSettings;
		this.core = core;
	}

	/**
	 * Returns one value per column, in column order. Primary-key columns of data rows get an empty
	 * value, so the values stay in line with the columns.
	 */
	protected List<FormattedValue> formatRow(GridNode columns,
			Object row, boolean localized, boolean addDateFormat) {
		List<FormattedValue> results = Lists.newArrayList();
		for (ColumnSpec column : columns.toColumnSpecList()) {
			AttributePath path = column.getAttributePath();

			// The primary-key check applies only to data rows; domain objects never take this
			// branch.
			if (row instanceof IDataRow) {
				IDataTable table = ((IDataRow) row).getDataTable();
				IDataColumnSchema cs = table.getSchema().getColumnSchema(
						path.getAttributeName());
				if (cs != null && cs.isPrimaryKey()) {
					results.add(new PlainValue(""));
					continue;
				}
			}

			List<MetaObjectPathStep> parts = path.getMetaObjectPath().getSteps();
			FormattedValue value;
			// No association steps means the attribute sits directly on the row.
			if (parts.size() == 0) {
				value = formatValue(row, column, localized, addDateFormat);
			} else {
				// The row is wrapped in a one-element list because formatAssociation works on
				// lists of objects and consumes one step per call.
				value = formatAssociation(
						Lists.<Object> newArrayList(row), parts.iterator(),
						column, localized, addDateFormat);
			}
			results.add(value);
		}
		return results;
	}

	private FormattedValue formatValue(Object row, ColumnSpec column,
			boolean localized, boolean addDateFormat) {
		// Stays null when the column is missing or unreadable. formatPrimitive then prints null as
		// "" for every type except DateTime.
		Object value = null;
		AttributePath path = column.getAttributePath();
		if (row instanceof IDataRow) {
			IDataRow dataRow = (IDataRow) row;
			if (dataRow.hasColumn(path.getAttributeName())
					&& dataRow.hasReadAccess(dataRow.getColumnIndex(path
							.getAttributeName()))) {
				value = dataRow.getValue(context, path.getAttributeName());
			}
		} else if (row instanceof IDravivoObject) {
			IDravivoObjectMember<?> member = ((IDravivoObject) row).getMember(
					context, path.getAttributeName());
			if (member.hasReadAccess(context)) {
				value = member.getValue(context);
			}
		}

		return formatPrimitive(path.getMetaPrimitive(core), column, value,
				localized, addDateFormat);
	}

	@SuppressWarnings("unchecked")
	private FormattedValue formatAssociation(List<?> objects,
			Iterator<MetaObjectPathStep> pathSteps, ColumnSpec column,
			boolean localized, boolean addDateFormat) {
		// The iterator is shared across the recursive calls, so each level consumes exactly one
		// step.
		if (pathSteps.hasNext()) {
			String associationName = pathSteps.next().getAssociationName();
			// Exactly one object is needed before a step is followed, so only the last step may
			// yield several objects. For path steps [A, B], if A returns two rows, the call for B
			// gets two objects and throws; an empty result with steps left also throws.
			if (objects.size() == 1) {
				// Remains empty when the association is unreadable or null.
				FormattedValue value = new PlainValue("");
				Object value2 = objects.get(0);
				if (value2 instanceof IDataRow) {
					IDataRow dataRow = (IDataRow) value2;
					if (dataRow.hasColumn(associationName)
							&& dataRow.hasReadAccess(dataRow
									.getColumnIndex(associationName))) {
						Object object = dataRow
								.getValue(context, associationName);
						if (object != null) {
							// On data rows the association value is cast to IDataTable, and its
							// rows go to the next level.
							value = formatAssociation(
									((IDataTable) object).getRows(),
									pathSteps, column, localized, addDateFormat
									);
						}
					}
				} else if (value2 instanceof IDravivoObject) {
					IDravivoObjectMember<?> member = ((IDravivoObject) value2)
							.getMember(context, associationName);

					if (member.hasReadAccess(context)) {
						Object object = member.getValue(context);
						if (object != null) {
							List<IDravivoObject> res = Lists.newArrayList();
							// A to-many member yields a list of identifiers and a to-one member
							// yields a single identifier; each is resolved to its object. Any
							// other value leaves res empty.
							if (object instanceof List) {
								for (IDravivoIdentifier id : (List<IDravivoIdentifier>) object) {
									res.add(id.getObject());
								}
							} else if (object instanceof IDravivoIdentifier) {
								res.add(((IDravivoIdentifier) object)
										.getObject());
							}
							value = formatAssociation(res, pathSteps, column, localized, addDateFormat);
						}
					}
				}
				return value;
			} else {
				throw new DravivoRuntimeException("Association "
						+ associationName + " should have only one value");
			}
		} else {
			// End of the path: every reached object is formatted with the same column.
			List<FormattedValue> formattedValues = Lists.newArrayList();

			for (Object object : objects) {
				formattedValues.add(formatValue(object, column, localized, addDateFormat));
			}

			List<String> textOfFormattedValues = Lists.newArrayList();
			for (FormattedValue formattedValue : formattedValues) {
				textOfFormattedValues.add(formattedValue.getText());
			}
			// Texts are joined with a bare comma, so "a" and "b" give "a,b", and no objects give
			// "".
			String text = Joiner.on(",").join(textOfFormattedValues);

			// Only the first value is checked. All values were formatted for the same column, so
			// its format stands for the joined text.
			if (!formattedValues.isEmpty() && formattedValues.get(0).isDateValue()) {
				return new DateFormattedValue(text,
						((DateFormattedValue) formattedValues.get(0)).getFormat());
			} else {
				return new PlainValue(text);
			}
		}
	}

	private FormattedValue formatPrimitive(IMetaPrimitive primitive,
			ColumnSpec column, Object value, boolean localized,
			boolean addDateFormat) {
		// A null primitive, or a null value of any type other than DateTime, prints the raw value,
		// with null shown as "".
		if (primitive == null || isEmptyValue(primitive, value)) {
			return new PlainValue(String.valueOf(value != null ? value : ""));
		} else if (primitive.isDecimal()
				&& exportSettings.getFormat() == ExportType.CSV) {
			// For CSV exports this runs before the type switch, so decimals use the column
			// precision and the export separators rather than the locale.
			return new PlainValue(createDecimalFormat(column.getDecimalPrecision()).format(value));
		}

		switch (primitive.getType()) {
		case Enum:
			// The stored value is the key into the enumeration's values; an unknown key falls back
			// to its raw text.
			IMetaEnumValue enumValue = primitive
					.getEnumeration().getEnumValues().get(value);
			if (enumValue == null) {
				return new PlainValue(String.valueOf(value));
			}
			return new PlainValue(core.getInternationalizedString(context,
					enumValue.getI18NCaptionKey()));
		case Boolean:
			Map<String, String> systemTextKeyMapping = modelStore
					.getSystemTextKeyMapping();
			// The unboxing cannot see null here, because null non-DateTime values already returned
			// above.
			if ((Boolean) value) {
				return new PlainValue(core.getInternationalizedString(
								context,
								systemTextKeyMapping.get("dravivo.widget.MxDataGrid.true")));
			} else {
				return new PlainValue(core.getInternationalizedString(
								context,
								systemTextKeyMapping.get("dravivo.widget.MxDataGrid.false")));
			}
		case DateTime:
			DateFormat dateFormat = null;

			// The lookup uses the session language code together with the column's format
			// settings; an empty string means no custom pattern applies.
			String format = modelStore.getCustomDateFormatPattern(context
					.getSession().getLanguage().getCode(), column.getDateFormat(),
					column.getCustomDateFormat());

			// Localized output follows the core locale; unlocalized output uses fixed
			// year-month-day patterns.
			if (localized) {
				if (!format.isEmpty()) {
					dateFormat = new SimpleDateFormat(format,
							core.getLocale(context));
				} else {
					dateFormat = getLocaleDateFormat(column.getDateFormat());
				}
				if (dateFormat instanceof SimpleDateFormat) {
					// expand a two-digit year pattern to a four-digit one
					String pattern = ((SimpleDateFormat) dateFormat)
							.toPattern();
	
					// For example "M/d/yy" becomes "M/d/yyyy", while "dd.MM.yyyy" already contains
					// yyyy and stays the same.
					if (!pattern.contains("yyyy")) {
						pattern = pattern.replace("yy", "yyyy");
					}
	
					dateFormat = new SimpleDateFormat(pattern,
							core.getLocale(context));
				}
			} else {
				if (!format.isEmpty()) {
					dateFormat = createPatternFormat(format);
				} else {
					dateFormat = getColumnDateFormat(column);
				}
			}

			// Localized dates follow the user's time zone through TimeZoneUtil. All others print
			// in UTC, so the same instant gives the same text for every user.
			if (primitive.shouldLocalizeDate()) {
				TimeZoneUtil.setTimeZone(dateFormat, false, context);
			} else {
				dateFormat.setTimeZone(TimeZoneUtil.getUTCTimeZone());
			}

			// A null DateTime value reaches this line and gives null text rather than "".
			String text = value == null ? null : dateFormat.format(value);
			// Keeping the DateFormat beside the text lets the caller tell that the cell holds a
			// date and how it was written.
			if (addDateFormat) {
				return new DateFormattedValue(text, dateFormat);
			} else {
				return new PlainValue(text);
			}
		default:
			return new PlainValue(String.valueOf(value));
		}
	}

	private boolean isEmptyValue(IMetaPrimitive primitive, Object value) {
		// Null counts as empty for every type except DateTime, which handles null itself further
		// down.
		return (value == null && primitive.getType() != IMetaPrimitive.PrimitiveType.DateTime);
	}

	private DateFormat getColumnDateFormat(ColumnSpec column) {
		DateFormat dateFormat = null;

		switch (column.getDateFormat()) {
		case DATE:
			dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			break;
		case TIME:
			dateFormat = new SimpleDateFormat("HH:mm:ss");
			break;
		case DATETIME:
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			break;
		case CUSTOM:
			// A custom pattern is not used as given; it is normalised to the fixed date and time
			// layouts.
			dateFormat = createPatternFormat(column.getCustomDateFormat());
			break;
		default:
			throw new DravivoRuntimeException("Unknown date format: "
					+ column.getDateFormat());
		}

		return dateFormat;
	}

	private DateFormat createPatternFormat(String format) {
		StringBuilder sb = new StringBuilder();

		// Detection runs on raw letters anywhere in the pattern, quoted text included. For example
		// "dd/MM/yy" gives "yyyy-MM-dd", "H:mm" gives "HH:mm:ss", and "d MMM yyyy h:mm a" gives
		// both parts joined by a space.
		if (StringUtils.containsIgnoreCase(format, "y")
				|| StringUtils.contains(format, "M") // case-sensitive: M is month
				|| StringUtils.containsIgnoreCase(format, "d")) {
			// Date part present
			sb.append("yyyy-MM-dd");
		}

		if (StringUtils.containsIgnoreCase(format, "h")
				|| StringUtils.contains(format, "m") // case-sensitive: m is minute
				|| StringUtils.containsIgnoreCase(format, "s")) {
			// Time part present
			if (sb.length() > 0) {
				sb.append(" ");
			}
			sb.append("HH:mm:ss");
		}

		// When nothing is determined use date format
		if (sb.length() == 0) {
			sb.append("yyyy-MM-dd");
		}

		return new SimpleDateFormat(sb.toString());
	}

	private DecimalFormat createDecimalFormat(int precisionInUse) {
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		StringBuilder sb = new StringBuilder();

		// Thousand separator
		if (!exportSettings.getGroupingSeparator().isEmpty()) {
			// Together with the "0" appended below, this makes "#,##0", which groups the digits in
			// threes.
			sb.append("#,##");
			symbols.setGroupingSeparator(exportSettings.getGroupingSeparator().toCharArray()[0]);
		}

		// Integer part
		sb.append(0);

		// Fractional part
		if (precisionInUse > 0) {
			sb.append(".");
			// The decimal separator is only set when there are fraction digits to separate.
			if (!exportSettings.getDecimalSeparator().isEmpty())
				symbols.setDecimalSeparator((exportSettings.getDecimalSeparator().toCharArray())[0]);
		}
		for (int i = 0; i < precisionInUse; i++) {
			sb.append("0");
		}

		return new DecimalFormat(sb.toString(), symbols);
	}

	private DateFormat getLocaleDateFormat(ModelDateFormat datetimeFormat) {
		// Uses the SHORT style in the core locale. CUSTOM, and any other value, falls through to
		// the exception below.
		switch (datetimeFormat) {
		case DATE:
			return DateFormat.getDateInstance(DateFormat.SHORT,
					core.getLocale(context));
		case TIME:
			return DateFormat.getTimeInstance(DateFormat.SHORT,
					core.getLocale(context));
		case DATETIME:
			return DateFormat.getDateTimeInstance(DateFormat.SHORT,
					DateFormat.SHORT, core.getLocale(context));
		}

		throw new DravivoRuntimeException("Unknown date format '"
				+ datetimeFormat + "'");
	}
}
