/*
 * Formats each export column of a row by reading the column's attribute, after walking any
 * association path, and rendering it according to the attribute's primitive type. formatRowValues
 * drives the work: per column it skips data-grid primary keys, then calls formatValue directly or
 * formatAssociationValue, which recurses one path step at a time and finally calls formatValue on
 * every object reached. formatValue reads a value only when the member is readable and passes it
 * to formatPrimitive, which chooses enum captions, translated boolean texts, date formats or CSV
 * decimal formats. The context, model store, options and core given at construction are read by
 * every call.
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
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Turns one exported row into one string per column. A row may be an IDataRow or an IDravivoObject;
 * other row types give empty strings.
 */
public class ExportRowFormatter {
    private final IContext context;
    private final ProjectModelStore modelStore;
    /**
     * Supplies the file type and the grouping and decimal separators used for CSV decimals.
     */
    private final ExportOptions options;
    private final ICore core;

    protected ExportRowFormatter(IContext context, ICore core, ProjectModelStore modelStore, ExportOptions options) {
        this.context = context;
        this.modelStore = modelStore;
        this.options = options;
        this.core = core;
    }

    /**
     * Values come back in column order, but columns skipped as primary keys leave no entry, so the
     * list can be shorter than the column list; forcefourDigitYear is passed down unchanged to
     * date formatting.
     */
    protected List<String> formatRowValues(ExportColumnList columns, Object row, boolean forcefourDigitYear) {
        List<String> values = Lists.newArrayList();
        for (ExportColumn c : columns.getColumns()) {
            AttributePath aPath = c.getAttributePath();
            String value;
            //In case of data grid don't export primary key columns
            if (row instanceof IDataRow) {
                IDataTable table = ((IDataRow) row).getDataTable();
                // The primary-key check looks up the attribute name in the row's table schema; a
                // column without a schema entry is kept.
                IDataColumnSchema rowColumnSchema = table.getSchema().getColumnSchema(aPath.getAttributeName());
                if (rowColumnSchema != null && rowColumnSchema.isPrimaryKey())
                    continue;
            }
            List<MetaObjectPathStep> pathSteps = aPath.getMetaObjectPath().getSteps();

            // An empty path means the attribute sits on the row itself.
            if (pathSteps.size() == 0) {
                value = formatValue(row, c, forcefourDigitYear);
            } else {
                Iterator<MetaObjectPathStep> pathIterator = pathSteps.iterator();
                // The row is wrapped in a one-element list because formatAssociationValue works on
                // lists, which a reference set can widen to several objects.
                List<Object> input = Lists.newArrayList(row);
                value = formatAssociationValue(input, pathIterator, c, forcefourDigitYear);
            }
            values.add(value);
        }
        return values;
    }

    /**
     * Gets an attribute value as String of the object, following an association path.
     *
     * @param inputRows A list of objects. Because of references (set), there can be one or more objects.
     * @return A formatted value
     */
    private String formatAssociationValue(List<?> inputRows, Iterator<MetaObjectPathStep> pathIT,
                                          ExportColumn column, boolean force4digit) {
        String value;
        // Once the path is used up, every reached object is formatted and the results joined with
        // commas; for example two referenced objects with values a and b give a,b, and no objects
        // give the empty string.
        if (!pathIT.hasNext()) {
            List<String> allResult = Lists.newArrayList();
            for (Object rowObject : inputRows) {
                allResult.add(formatValue(rowObject, column, force4digit));
            }
            value = Joiner.on(",").join(allResult);
        } else {
            String name = pathIT.next().getAssociationName();
            // A step with zero or several input objects throws, so a reference set can fan out
            // only at the last step of the path.
            if (inputRows.size() != 1) {
                throw new DravivoRuntimeException("Association " + name + " should have only one value");
            }
            Object rowObject = inputRows.get(0);
            if (rowObject instanceof IDataRow) {
                IDataRow row = (IDataRow) rowObject;
                // The column must exist and be readable to traverse; its value is then taken to be
                // a nested IDataTable whose rows feed the next step.
                if (!row.hasColumn(name) || !row.hasReadAccess(row.getColumnIndex(name))) {
                    // Access is needed to traverse the association, otherwise get the empty string
                    value = "";
                } else {
                    IDataTable table = (IDataTable) row.getValue(context, name);
                    // A null nested table ends the walk with an empty string.
                    value = table != null ? formatAssociationValue(table.getRows(), pathIT, column, force4digit) : "";
                }
            } else if (rowObject instanceof IDravivoObject) {
                IDravivoObject row = (IDravivoObject) rowObject;
                IDravivoObjectMember<?> member = row.getMember(context, name);
                if (!member.hasReadAccess(context)) {
                    // Access is needed to traverse the association, otherwise get the empty string
                    value = "";
                } else {
                    Object memberValue = member.getValue(context);
                    // A null reference ends the walk with an empty string.
                    if (memberValue == null) {
                        value = "";
                    } else {
                        List<IDravivoObject> jo = Lists.newArrayList();
                        // A reference set arrives as a list of identifiers and a single reference
                        // as one identifier; each is resolved with getObject before the next step,
                        // and any other value type leaves the list empty.
                        if (memberValue instanceof List) {
                            for (IDravivoIdentifier i : (List<IDravivoIdentifier>) memberValue) {
                                jo.add(i.getObject());
                            }
                        } else if (memberValue instanceof IDravivoIdentifier) {
                            jo.add(((IDravivoIdentifier) memberValue).getObject());
                        }
                        value = formatAssociationValue(jo, pathIT, column, force4digit);
                    }
                }
            } else {
                // Rows that are neither IDataRow nor IDravivoObject give an empty string.
                value = "";
            }
        }
        return value;
    }

    /**
     * Gets an attribute value as String of the object, not following an association path.
     *
     * @param row The row, can be an IDataRow or an IDravivoObject
     * @return A formatted value
     */
    private String formatValue(Object row, ExportColumn column, boolean force4Digit) {
        // value stays null when the attribute cannot be read or the row is of another type, and
        // formatPrimitive turns null into an empty string.
        Object value = null;
        AttributePath aPath = column.getAttributePath();
        if (row instanceof IDataRow) {
            IDataRow dataRow = (IDataRow) row;
            if (dataRow.hasColumn(aPath.getAttributeName()) && dataRow.hasReadAccess(dataRow.getColumnIndex(aPath.getAttributeName())))
                value = dataRow.getValue(context, aPath.getAttributeName());
        } else if (row instanceof IDravivoObject) {
            IDravivoObjectMember member = ((IDravivoObject) row).getMember(context, aPath.getAttributeName());
            if (member.hasReadAccess(context)) {
                value = member.getValue(context);
            }
        }
        // The meta primitive comes from the attribute path through core; when it is null,
        // formatPrimitive falls back to String.valueOf.
        return formatPrimitive(aPath.getMetaPrimitive(core), column, value, force4Digit);
    }

    /**
     * Cases are tried in order: null value, unknown primitive, enum, boolean, date-time, then
     * decimal for CSV only; everything else uses String.valueOf.
     */
    private String formatPrimitive(IMetaPrimitive primitive, ExportColumn column, Object value, boolean force4digitYear) {
        String result;
        if (value == null) {
            result = "";
        } else if (primitive == null) {
            result = String.valueOf(value);
        } else if (primitive.getType() == IMetaPrimitive.PrimitiveType.Enum) {
            // The raw value is the key into the enumeration's values; an unknown key is written as
            // is, a known one as its translated caption.
            IMetaEnumValue v = primitive.getEnumeration().getEnumValues().get(value);
            if (v == null) {
                result = String.valueOf(value);
            } else {
                result = core.getInternationalizedString(context, v.getI18NCaptionKey());
            }
        } else if (primitive.getType() == IMetaPrimitive.PrimitiveType.Boolean) {
            // Booleans are rendered as the translated texts behind the data grid's true and false
            // system text keys.
            Map<String, String> textMapping = modelStore.getSystemTextKeyMapping();
            if ((Boolean) value)
                result = core.getInternationalizedString(context, textMapping.get("dravivo.widget.MxDataGrid.true"));
            else
                result = core.getInternationalizedString(context, textMapping.get("dravivo.widget.MxDataGrid.false"));
        } else if (primitive.getType() == IMetaPrimitive.PrimitiveType.DateTime) {
            DateFormat df = null;
            // A custom pattern for the session's language is looked up first; an empty result
            // means the column's preset format is used.
            String customFormat = modelStore.getCustomDateFormatPattern(context.getSession().getLanguage().getCode(),
                    column.getDateFormat(), column.getCustomDateFormat());
            // With a forced four-digit year, formats follow the core's locale and a two-digit year
            // is widened; for example M/d/yy becomes M/d/yyyy, while a pattern already containing
            // yyyy is kept.
            if (force4digitYear) {
                if (customFormat.isEmpty()) {
                    df = getModelDateFormat(column.getDateFormat());
                } else {
                    df = new SimpleDateFormat(customFormat, core.getLocale(context));
                }
                // Only a SimpleDateFormat exposes a pattern to widen; any other DateFormat is used
                // as it came.
                if (df instanceof SimpleDateFormat) {
                    String pattern = ((SimpleDateFormat) df).toPattern();
                    if (!pattern.contains("yyyy")) {
                        pattern = pattern.replace("yy", "yyyy");
                    }
                    df = new SimpleDateFormat(pattern, core.getLocale(context));
                }
            } else {
                // Without forcing, fixed yyyy-MM-dd style patterns are used, and a custom pattern
                // is reduced to its date and time parts by buildDateFormatFromPattern.
                if (customFormat.isEmpty()) {
                    df = getDateFormat(column);
                } else {
                    df = buildDateFormatFromPattern(customFormat);
                }
            }
            // Dates marked for localization get their time zone from TimeZoneUtil using the
            // context; all others are formatted in UTC.
            if (primitive.shouldLocalizeDate()) {
                TimeZoneUtil.setTimeZone(df, false, context);
            } else {
                df.setTimeZone(TimeZoneUtil.getUTCTimeZone());
            }
            // The value must be a Date here, or the cast throws.
            result = df.format((Date) value);
        } else if (primitive.isDecimal() && options.getFileType() == ExportFormat.FileType.CSV) {
            DecimalFormat df = buildDecimalFormat(column.getDecimalPlaces());
            result = df.format(value);
        } else {
            result = String.valueOf(value);
        }
        return result;
    }

    private DateFormat getDateFormat(ExportColumn formatting) {
        DateFormat df = null;
        // Preset formats map to fixed patterns that ignore the locale; CUSTOM reuses
        // buildDateFormatFromPattern, and any other value throws.
        switch (formatting.getDateFormat()) {
            case DATE:
                df = new SimpleDateFormat("yyyy-MM-dd");
                break;
            case TIME:
                df = new SimpleDateFormat("HH:mm:ss");
                break;
            case DATETIME:
                df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                break;
            case CUSTOM:
                df = buildDateFormatFromPattern(formatting.getCustomDateFormat());
                break;
            default:
                throw new DravivoRuntimeException("Unknown date format: " + formatting.getDateFormat());
        }
        return df;
    }

    /**
     * Keeps only which parts a custom pattern mentions, not its layout: a y, M or d (y and d in
     * either case) adds yyyy-MM-dd, and an h, m or s (h and s in either case) adds HH:mm:ss. For
     * example dd/MM/yy h:mm gives yyyy-MM-dd HH:mm:ss.
     */
    private DateFormat buildDateFormatFromPattern(String customDateFormat) {
        StringBuilder pattern = new StringBuilder();
        if (StringUtils.containsIgnoreCase(customDateFormat, "y") || StringUtils.contains(customDateFormat, "M") || StringUtils.containsIgnoreCase
                (customDateFormat, "d")) {
            pattern.append("yyyy-MM-dd");
        }
        if (StringUtils.containsIgnoreCase(customDateFormat, "h") || StringUtils.contains(customDateFormat, "m") || StringUtils.containsIgnoreCase
                (customDateFormat, "s")) {
            // A space separates the date and time parts when both are present.
            if (pattern.length() > 0) {
                pattern.append(" ");
            }
            pattern.append("HH:mm:ss");
        }
        if (pattern.length() == 0) {
            // No date or time parts recognized, fall back to a date pattern
            pattern.append("yyyy-MM-dd");
        }
        return new SimpleDateFormat(pattern.toString());
    }

    /**
     * Builds the CSV decimal pattern: grouping is added only when a grouping separator is set,
     * using its first character, and fraction zero digits follow the point. For example fraction 2
     * with grouping gives #,##0.00, and fraction 0 without grouping gives 0, which rounds to whole
     * numbers.
     */
    private DecimalFormat buildDecimalFormat(int fraction) {
        // Symbols start from the default locale, so any separator left unset keeps that locale's
        // character.
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        StringBuilder sb = new StringBuilder();
        if (!options.getGroupingSeparator().isEmpty()) {
            sb.append("#,##");
            dfs.setGroupingSeparator((options.getGroupingSeparator().toCharArray())[0]);
        }
        sb.append(0);
        // The point and the decimal separator override are added only when there are fraction
        // digits.
        if (fraction > 0) {
            sb.append(".");
            if (!options.getDecimalSeparator().isEmpty())
                dfs.setDecimalSeparator(options.getDecimalSeparator().toCharArray()[0]);
        }
        for (int i = 0; i < fraction; i++) {
            sb.append("0");
        }
        return new DecimalFormat(sb.toString(), dfs);
    }

    /**
     * Only DATE, TIME and DATETIME map to SHORT styles in the core's locale; any other value
     * throws.
     */
    private DateFormat getModelDateFormat(ModelDateFormat modelFromat) {
        DateFormat df;
        switch (modelFromat) {
            case DATE:
                df = DateFormat.getDateInstance(DateFormat.SHORT, core.getLocale(context));
                break;
            case TIME:
                df = DateFormat.getTimeInstance(DateFormat.SHORT, core.getLocale(context));
                break;
            case DATETIME:
                df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, core.getLocale(context));
                break;
            default:
                throw new DravivoRuntimeException("Unknown date format '" + modelFromat + "'");
        }
        return df;
    }

}
