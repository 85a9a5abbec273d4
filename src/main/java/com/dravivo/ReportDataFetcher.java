/*
 * Builds the rows for one report page. It checks the caller's parameter values against what the
 * user's roles allow, fetches column values from either a named data set run through the core or
 * an OQL query, and reshapes each column into a ReportData. Control runs from fetch to fetchData,
 * then through buildParameterValues and fetchResult (executeDataSet or fetchOql), and then through
 * applyAggregates and applyColumnFormat for each column. The offset and amount are fixed per
 * instance. Both fetch paths must produce one column format per report column, in definition
 * order, because fetchData reads the formats by position. Aggregate rows are expected as the last
 * rows of every column.
 */
package com.dravivo;

import com.google.common.collect.Lists;
import com.dravivo.core.CoreException;
import com.dravivo.core.CoreRuntimeException;
import com.dravivo.core.component.ICore;
import com.dravivo.logging.ILogManager;
import com.dravivo.systemwideinterfaces.DravivoRuntimeException;
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataColumnSchema;
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataRow;
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataTable;
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataTableSchema;
import com.dravivo.systemwideinterfaces.connectionbus.requests.AggregateFunction;
import com.dravivo.systemwideinterfaces.connectionbus.requests.IParameterMap;
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema;
import com.dravivo.systemwideinterfaces.connectionbus.requests.types.IGetRequest;
import com.dravivo.systemwideinterfaces.connectionbus.requests.types.IOQLTextGetRequest;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier;
import com.dravivo.systemwideinterfaces.core.UserException;
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;
import com.dravivo.util.timezone.TimeZoneUtil;
import com.dravivo.webui.reporting.DataSetResult;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Holds the state for a single fetch. A new instance is created by fetch for each call, so the
 * paging window and context never change during one run.
 */
public class ReportDataFetcher {
    private final IContext context;
    private final ReportDefinition reportDefinition;
    /**
     * First row of the requested page. It is passed on as null to data sets when not positive, and
     * it only affects OQL paging when amount is positive.
     */
    private final int offset;
    /**
     * Page size. When it is zero or negative, the OQL request is not paged and no total count is
     * requested, and data sets receive null.
     */
    private final int amount;
    private final ICore core;
    /**
     * Ten significant digits, shared by Float column formatting and by AVERAGE aggregates on
     * Integer columns. For example, the double 2.3333333333333335 rounds to 2.333333333.
     */
    private static final MathContext precisionContext = new MathContext(10);
    private final ILogManager logManager;

    /**
     * Private so that callers go through fetch, which builds the instance and runs fetchData in
     * one step.
     */
    private ReportDataFetcher(IContext context, ICore core, ReportDefinition reportDefinition, int offset, int amount, ILogManager logManager) {
        this.context = context;
        this.reportDefinition = reportDefinition;
        this.offset = offset;
        this.amount = amount;
        this.core = core;
        this.logManager = logManager;
    }

    /**
     * Static entry point that bundles the construction and fetchData. Security failures on
     * parameters surface as UserException, and data access failures surface as CoreException.
     */
    public static ReportData fetch(IContext context, ICore core, ReportDefinition reportDefinition, Map<String, ?> parameters,
                                   int offset, int amount, ILogManager logManager) throws CoreException, UserException {
        ReportDataFetcher fetcher = new ReportDataFetcher(context, core, reportDefinition, offset, amount, logManager);
        return fetcher.fetchData(parameters);
    }

    /**
     * Validates the parameters and fetches the raw result, then processes each column in
     * definition order. On each column it first rewrites the aggregate rows, then applies the
     * column format, and then files the column either into the table data or as the separate
     * aggregate column.
     */
    public ReportData fetchData(Map<String, ?> parameters) throws CoreException, UserException {
        List<ReportColumn> columnDefinitions = reportDefinition.getColumns();
        Collection<ReportParameter> parameterDefinitions = reportDefinition.getParameters();
        // Returns null when the report defines no parameters, and both fetch paths accept that.
        Map<String, ParameterValue> parameterValues = buildParameterValues(parameterDefinitions, parameters);

        // The result's column formats list is indexed in the same order as columnDefinitions, and
        // the loop below relies on that.
        DataSetResult result = fetchResult(context, columnDefinitions, parameterValues, parameterDefinitions);

        List<List<Object>> tableData = new ArrayList<>();
        List<Object> aggregateColumn = null;
        List<Integer> aggregateRange = null;
        ColumnFormat aggregateColumnFormat = null;

        for (int i = 0; i != columnDefinitions.size(); i++) {
            ReportColumn column = columnDefinitions.get(i);
            String alias = column.getName();

            // The values are copied so that the in-place changes made by applyAggregates and
            // applyColumnFormat never touch the result's own list. A column that is absent from
            // the result becomes an empty list. If that happens while aggregates are defined,
            // applyAggregates throws.
            List<Object> columnData = result.getColumnValues(alias);
            if (columnData == null) {
                columnData = new ArrayList<>(0);
            } else {
                columnData = new ArrayList<>(columnData);
            }
            List<ColumnFormat> columnFormats = result.getColumnFormats();
            // Reads the format by position, so a result holding fewer formats than columns would
            // fail here. A null list means every column is left unformatted.
            ColumnFormat columnFormat = columnFormats != null ? columnFormats.get(i) : null;

            if (reportDefinition.getAggregates() != null && reportDefinition.getAggregates().size() > 0) {
                // The range list is created only on the first column, because applyAggregates
                // fills it only when the column index is 0. On later columns it is passed on but
                // never written to.
                if (i == 0) {
                    aggregateRange = new ArrayList<>(reportDefinition.getAggregates().size());
                }

                // Runs before formatting. COUNT results that become strings are therefore skipped
                // by the later Currency and Float handling, which only converts Number values.
                applyAggregates(columnData, i, columnFormat, aggregateRange);
            }

            if (columnFormat != null) {
                applyColumnFormat(columnData, columnFormat);
            }

            // A column flagged as the aggregate column is kept out of the table and stored on its
            // own with its format. If several columns carry the flag, the last one wins.
            if (!column.isAggregateColumn()) {
                tableData.add(columnData);
            } else {
                aggregateColumn = columnData;
                aggregateColumnFormat = columnFormat;
            }

        }
        ReportData reportData = new ReportData(tableData);
        reportData.setAggregateColumn(aggregateColumn);
        reportData.setAggregateRange(aggregateRange);
        reportData.setTotalResultCount(result.getTotalResultCount());
        // An empty list replaces a null one, so consumers of ReportData always get a list.
        reportData.setColumnFormats(result.getColumnFormats() != null ? result.getColumnFormats() : new ArrayList<ColumnFormat>());
        reportData.setAggregateColumnFormat(aggregateColumnFormat);

        return reportData;
    }

    @SuppressWarnings("unchecked")
    private void applyColumnFormat(List<Object> data, ColumnFormat columnFormat) {
        if (columnFormat.getType() != null) {
            switch (columnFormat.getType()) {
                case DateTime:
                    if (columnFormat.getDateFormat() != null
                            && columnFormat.getDateFormat() != ReportDateFormat.DEFAULT) {
                        // The type is judged from the first non-null value. A column whose values
                        // are already dates, or whose values are all null, is left as it is.
                        if (firstNonNull(data) instanceof Number) {
                            // One calendar is reused for all rows. Only the month or weekday field
                            // changes (month names use mid-month), and the other fields come from
                            // the current time in the user's time zone.
                            Calendar calendar = Calendar.getInstance(core.getLocale(context));
                            TimeZoneUtil.setLocalizedTimeZone(calendar, context);

                            // Example: the value 3 sets MONTH to 2, giving the 15th of March of
                            // the current year at the current time of day. The consumer then
                            // renders only the month name.
                            if (ReportDateFormat.MONTH_NAME.equals(columnFormat.getDateFormat())) {
                                calendar.set(Calendar.DAY_OF_MONTH, 15);
                                for (int j = 0; j < data.size(); j++) {
                                    Object value = data.get(j);
                                    if (value instanceof Number) {
                                        // month numbers of Calendar are 0 based, while our defined months are 1 based
                                        calendar.set(Calendar.MONTH, ((Number)value).intValue() - 1);
                                        data.set(j, calendar.getTime());
                                    }
                                }
                            } else if (ReportDateFormat.WEEKDAY_NAME.equals(columnFormat.getDateFormat())) {
                                for (int j = 0; j < data.size(); j++) {
                                    Object value = data.get(j);
                                    if (value instanceof Number) {
                                        // The number is used directly as a Calendar day-of-week
                                        // constant (1 is Sunday, 7 is Saturday). The day is
                                        // resolved within the calendar's current week.
                                        calendar.set(Calendar.DAY_OF_WEEK, ((Number) value).intValue());
                                        data.set(j, calendar.getTime());
                                    }
                                }
                            }
                        }
                    }
                    break;
                case Currency:
                    // Produces locale-specific text with exactly two decimals and no grouping. For
                    // example, 1234.5 becomes "1234.50" under an English locale and "1234,50"
                    // under a Dutch one. The converted cells hold String afterwards.
                    NumberFormat numberFormat = NumberFormat.getNumberInstance(core.getLocale(context));
                    numberFormat.setMaximumFractionDigits(2);
                    numberFormat.setMinimumFractionDigits(2);
                    numberFormat.setGroupingUsed(false);
                    for (int j = 0; j < data.size(); j++) {
                        Object value = data.get(j);
                        if (value instanceof Number) {
                            String parsed = numberFormat.format(((Number) value).doubleValue());
                            data.set(j, parsed);
                        }
                    }
                    break;
                case Float:
                    // Round to 10 significant digits
                    for (int j = 0; j < data.size(); j++) {
                        Object value = data.get(j);
                        if (value instanceof Number) {
                            // new BigDecimal(double) keeps the exact binary expansion. For
                            // example, 0.1 is 0.1000000000000000055…, which rounds to 0.1000000000
                            // and strips to 0.1. Stripping also changes the scale of whole
                            // numbers, so 100.0 becomes 1E+2 in BigDecimal form.
                            data.set(j, new BigDecimal(((Number) value).doubleValue()).round(precisionContext).stripTrailingZeros());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @SuppressWarnings("incomplete-switch")
    private void applyAggregates(List<Object> columnData, int columnIndex, ColumnFormat columnFormat,
                                 List<Integer> aggregateRange) throws CoreException {
        // Precondition: each column has at least one row per aggregate, because the aggregate rows
        // are the last N rows. For example, 10 rows with 2 aggregates puts the aggregates at rows
        // 8 and 9.
        if (columnData.size() < reportDefinition.getAggregates().size()) {
            throw new CoreException("There must be " + reportDefinition.getAggregates().size()
                    + " aggregate row(s), but there are only " + columnData.size() + " rows to use for them.");
        }
        final int start = columnData.size() - reportDefinition.getAggregates().size();
        // Column 0 holds the row captions. Each aggregate row's cell is replaced by the
        // internationalized caption, and the row index is recorded, so aggregateRange ends up
        // listing the absolute row positions in aggregate order.
        if (columnIndex == 0) {
            int size = columnData.size();
            int aggregateIndex = 0;
            for (int i = start; i < size; i++) {
                Aggregate aggregate = reportDefinition.getAggregates().get(aggregateIndex++);
                columnData.set(i, core.getInternationalizedString(context, String.valueOf(aggregate.getCaption())));
                aggregateRange.add(i);
            }
        } else {
            // Other columns: the flag list of each aggregate is indexed by column index, so it
            // needs an entry for every column. Flagged cells are adjusted by type, and unflagged
            // cells are cleared so that no value shows in that aggregate row.
            for (int i = 0; i < reportDefinition.getAggregates().size(); i++) {
                Aggregate aggregate = reportDefinition.getAggregates().get(i);
                if (aggregate.getColumnFlags().get(columnIndex)) {
                    Aggregate.AggregateType aggregateType = aggregate.getType();
                    if (aggregateType != null) {
                        switch (aggregateType) {
                            case AVERAGE:
                                // Only an average over an Integer column is rounded here, for
                                // example 7/3 becomes 2.333333333. Averages over Float columns are
                                // rounded later by applyColumnFormat. MAX, MIN and SUM values are
                                // left as fetched.
                                if (columnFormat != null && IMetaPrimitive.PrimitiveType.Integer.equals(columnFormat.getType())) {
                                    Object value = columnData.get(start + i);
                                    if (value != null) {
                                        // Round to 10 significant digits
                                        columnData.set(start + i, new BigDecimal(((Number) value).doubleValue()).round(precisionContext).stripTrailingZeros());
                                    }
                                }
                                break;
                            case COUNT:
                                // A COUNT value becomes its toString text. This also keeps later
                                // Currency formatting from adding decimals to it.
                                Object value = columnData.get(start + i);
                                if (value != null) {
                                    columnData.set(start + i, value.toString());
                                }
                                break;
                        }
                    }
                } else {
                    columnData.set(start + i, null);
                }
            }
        }
    }

    /**
     * Returns null for a null list and for a list whose entries are all null. applyColumnFormat
     * uses it to judge a column's value type.
     */
    private Object firstNonNull(List<Object> data) {
        if (data != null) {
            for (int i = 0; i < data.size(); i++) {
                Object object = data.get(i);
                if (object != null) {
                    return object;
                }
            }
        }
        return null;
    }

    // Preparing section
    @SuppressWarnings("unchecked")
    private Map<String, ParameterValue> buildParameterValues(Collection<ReportParameter> parameterDefinitions, Map<String, ?> outsideParameters)
            throws UserException {
        Map<String, ParameterValue> result = null;

        if (parameterDefinitions != null && parameterDefinitions.size() != 0) {
            result = new HashMap<>(parameterDefinitions.size());

            Set<String> roles = context.getSession().getUserRolesNames();
            for (ReportParameter parameterDefinition : parameterDefinitions) {

                // The role check runs before anything else. A parameter the user may not use
                // therefore blocks the whole report, whether it was supplied or not.
                if (!parameterDefinition.isAllowed(roles)) {
                    throw new UserException(UserException.ExceptionCategory.Security, accessDeniedMessage(parameterDefinition.getName(), null));
                }

                if (!outsideParameters.containsKey(parameterDefinition.getName())) {
                    // Not supplied: restrict the parameter to the values the user may access
                    IMetaPrimitive.PrimitiveType type = parameterDefinition.getType();
                    // A null type marks a reference parameter. A user without access is denied. An
                    // unrestricted user gets no map entry at all, so the query or data set sees
                    // the parameter as absent. Otherwise the validator's constraint is stored,
                    // with null added for optional parameters so that empty references also match.
                    if (type == null) {
                        ReferenceParameterValidator validator = new ReferenceParameterValidator(context, core, parameterDefinition, roles,
                            reportDefinition, logManager);
                        validator.load();
                        if (!validator.hasAccess()) {
                            throw new UserException(UserException.ExceptionCategory.Security, accessDeniedMessage(parameterDefinition.getName(), null));
                        }
                        if (!validator.isUnrestricted()) {
                            Object constraint = validator.getConstraint();
                            if (parameterDefinition.isOptional(roles)) {
                                constraint = Lists.newArrayList(new Object[] { constraint, null });
                            }
                            result.put(parameterDefinition.getName(), new ParameterValue(parameterDefinition, constraint));
                        }
                        continue;
                    }
                    List<?> allowed = null;
                    // Collects the allowed ranges or values for each type. Integer ranges are put
                    // into a new list. Types not listed, such as strings, leave allowed as null,
                    // and then no entry is stored.
                    switch (type) {
                    case DateTime:
                        allowed = new DateParameterValues(context, parameterDefinition, roles, logManager).getRanges();
                        break;
                    case Float:
                        allowed = new NumericParameterValues(parameterDefinition, roles).getRanges();
                        break;
                    case Integer:
                        allowed = copyRanges(new NumericParameterValues(parameterDefinition, roles).getRanges());
                        break;
                    case Enum:
                        allowed = new EnumParameterValues(context, core, parameterDefinition, roles).getAllowedValues();
                        break;
                    case Boolean:
                        allowed = new BooleanParameterValues(parameterDefinition, roles).getAllowedValues();
                        break;
                    default:
                        break;
                    }
                    if (allowed != null) {
                        // Optional parameters also accept an empty value. For example, allowed
                        // Enum values [A, B] become [A, B, null].
                        if (parameterDefinition.isOptional(roles)) {
                            List<Object> withEmpty = Lists.newArrayList(allowed);
                            withEmpty.add(null);
                            allowed = withEmpty;
                        }
                        result.put(parameterDefinition.getName(), new ParameterValue(parameterDefinition, allowed));
                    }
                    continue;
                }
                Object value = outsideParameters.get(parameterDefinition.getName());

                // Reference parameters accept a Number or a numeric string as an object id. For
                // example, "42" is turned into an identifier and checked with the validator. "0",
                // "-5" or "abc" is denied. A value of any other type, such as null, is stored
                // unchanged.
                if (parameterDefinition.getType() == null) {
                    // Reference section
                    if (parameterDefinition.getReference() != null) {
                        long referenceId = 0;
                        if (value instanceof Number) {
                            referenceId = ((Number) value).longValue();
                        } else if (value instanceof String) {
                            String value2 = (String) value;
                            if (NumberUtils.isNumber(value2)) {
                                referenceId = Long.parseLong(value2);
                            }
                        }
                        if (referenceId > 0) {
                            value = core.createDravivoIdentifier(referenceId);

                            // Validate this value
                            ReferenceParameterValidator validator = new ReferenceParameterValidator(context, core, parameterDefinition, roles,
                                reportDefinition, logManager);
                            if (!validator.validate(referenceId)) {
                                throw new UserException(UserException.ExceptionCategory.Security, accessDeniedMessage(parameterDefinition.getName(),
                                    String.valueOf(value)));
                            }
                        } else if (value instanceof Number || value instanceof String) {
                            throw new UserException(UserException.ExceptionCategory.Security, accessDeniedMessage(parameterDefinition.getName(),
                                String.valueOf(value)));
                        }
                    }
                } else {

                    // If interval values
                    if (value instanceof List) {
                        Object[] forNull;
                        List<?> valueList = (List<?>) value;
                        List<? extends Comparable<?>[]> ranges;
                        switch (parameterDefinition.getType()) {
                        case Float:
                            forNull = new Double[valueList.size()];
                            ranges = new NumericParameterValues(parameterDefinition, roles).getRanges();
                            break;
                        case Integer:
                            forNull = new Long[valueList.size()];
                            ranges = new NumericParameterValues(parameterDefinition, roles).getRanges();
                            break;

                        case DateTime:
                            forNull = new Date[valueList.size()];
                            ranges = new DateParameterValues(context, parameterDefinition, roles, logManager).getRanges();
                            break;
                        default:
                            throw new DravivoRuntimeException("Unknown report parameter.");
                        }

                        for (int i = 0; i < valueList.size(); i++) {
                            Object d = valueList.get(i);
                            Object converted = convertParameterValue(parameterDefinition, d);
                            forNull[i] = converted;
                        }

                        // Only the first two entries are read, so the list must hold at least two.
                        // A null bound means that side is unbounded.
                        Serializable from = (Serializable) forNull[0];
                        Serializable to = (Serializable) forNull[1];
                        List<Object[]> finalRanges = null;
                        boolean validated = false;
                        // Intersects the requested interval with each allowed range. Example:
                        // allowed [0,100] and requested [50,200] give the clipped range [50,100].
                        // Requested [10,20] fits inside [0,100], so the original array is kept.
                        AVERAGE_LOOP:
                        for (Comparable<?>[] range : ranges) {
                            Comparable<?> left = range[0];
                            Comparable<?> right = range[1];
                            Object newFrom;
                            Object newTo;

                            // Numeric bounds are compared as BigDecimal, with infinities mapped to
                            // the Long extremes, so numeric range bounds must be comparable with
                            // BigDecimal. After the first pass, from and to are already BigDecimal
                            // and are left alone.
                            if (from instanceof Double) {
                                if (((Double) from).doubleValue() == Double.NEGATIVE_INFINITY) {
                                    from = new BigDecimal(Long.MIN_VALUE);
                                } else {
                                    from = new BigDecimal(((Double)from).doubleValue());
                                }
                            } else if (from instanceof Long) {
                                from = new BigDecimal(((Long) from).longValue());
                            }
                            if (to instanceof Double) {
                                if (((Double) to).doubleValue() == Double.POSITIVE_INFINITY) {
                                    to = new BigDecimal(Long.MAX_VALUE);
                                } else {
                                    to = new BigDecimal(((Double)to).doubleValue());
                                }
                            } else if (to instanceof Long) {
                                to = new BigDecimal(((Long) to).longValue());
                            }

                            // A range that ends before the requested start cannot overlap and is
                            // skipped.
                            if (right != null && from != null && ((Comparable<Object>) right).compareTo(from) < 0) {
                                continue AVERAGE_LOOP;
                            }
                            // Determine the start
                            if (left == null) {
                                // Left is unbounded, take the from
                                newFrom = from;
                            } else if (from == null) {
                                // From is unbounded, but left is not, loop to next
                                continue AVERAGE_LOOP;
                            } else {
                                // Take the larger of from and left
                                newFrom = ((Comparable<Object>) left).compareTo(from) > 0 ? left : from;
                            }

                            // A range that starts after the requested end cannot overlap and is
                            // skipped.
                            if (left != null && to != null && ((Comparable<Object>) left).compareTo(to) > 0) {
                                continue AVERAGE_LOOP;
                            }
                            // Determine the end
                            if (right == null) {
                                // Right is unbounded, take the to
                                newTo = to;
                            } else if (to == null) {
                                // To is unbounded, but right is not, loop to next
                                continue AVERAGE_LOOP;
                            } else {
                                // Take the smaller of to and right
                                newTo = ((Comparable<Object>) right).compareTo(to) < 0 ? right : to;
                            }

                            validated = true;
                            // When one range contains the whole request, any clips collected from
                            // earlier ranges are dropped and the loop stops, so the request is
                            // used unchanged.
                            if (ObjectUtils.equals(from, newFrom) && ObjectUtils.equals(to, newTo)) {
                                // All is good
                                finalRanges = null;
                                break AVERAGE_LOOP;
                            }
                            if (finalRanges == null) {
                                finalRanges = new ArrayList<>();
                            }

                            // For Float parameters, the Long sentinels are turned back into
                            // infinities. Integer bounds stay BigDecimal.
                            if (IMetaPrimitive.PrimitiveType.Float.equals(parameterDefinition.getType())) {
                                if (newFrom != null && ((BigDecimal) newFrom).longValue() == Long.MIN_VALUE) {
                                    newFrom = Double.NEGATIVE_INFINITY;
                                }
                                if (newTo != null && ((BigDecimal) newTo).longValue() == Long.MAX_VALUE) {
                                    newTo = Double.POSITIVE_INFINITY;
                                }
                            }

                            finalRanges.add(new Object[] { newFrom, newTo });
                        }
                        // A request that overlaps no allowed range, including the case of an empty
                        // range list, is denied.
                        if (!validated) {
                            throw new UserException(UserException.ExceptionCategory.Security, accessDeniedMessage(parameterDefinition.getName(), null));
                        }
                        // The value is either the typed array or a list of clipped [from, to]
                        // arrays. applyParameters turns the array, or a one-entry list, into a
                        // range and turns a longer list into a collection.
                        if (finalRanges == null) {
                            value = forNull;
                        } else {
                            value = finalRanges;
                        }
                    } else {

                        // A single value is converted first. Numbers and dates must then fall
                        // inside an allowed range, Enum and Boolean values must be in the allowed
                        // list, and other types pass without a check.
                        Object converted = convertParameterValue(parameterDefinition, value);

                        List<?> allowedValues = null;

                        switch (parameterDefinition.getType()) {
                        case Float:
                            allowedValues = new NumericParameterValues(parameterDefinition, roles).getRanges();
                        break;
                        case Integer:
                            allowedValues = new NumericParameterValues(parameterDefinition, roles).getRanges();
                        break;

                        case DateTime:
                            allowedValues = new DateParameterValues(context, parameterDefinition, roles, logManager).getRanges();
                        break;
                        default:
                        }
                        if (allowedValues != null) {
                            // An empty range list means the user may not pick any value.
                            if (allowedValues.size() == 0) {
                                throw new UserException(UserException.ExceptionCategory.Security, accessDeniedMessage(parameterDefinition.getName(), null));
                            }
                            boolean isAllowed = false;
                            Object newFrom = null;
                            // The value is put into the same BigDecimal form as interval bounds so
                            // that it can be compared with the ranges. Dates and other values are
                            // compared as they are.
                            if (converted instanceof Double) {
                                if (((Double) converted).doubleValue() == Double.NEGATIVE_INFINITY) {
                                    newFrom = new BigDecimal(Long.MIN_VALUE);
                                } else if (((Double) converted).doubleValue() == Double.POSITIVE_INFINITY) {
                                    newFrom = new BigDecimal(Long.MAX_VALUE);
                                } else {
                                    newFrom = new BigDecimal(((Double) converted).doubleValue());
                                }
                            } else if (converted instanceof Long) {
                                newFrom = new BigDecimal(((Long) converted).longValue());
                            } else {
                                newFrom = converted;
                            }

                            for (Comparable<?>[] range : (List<? extends Comparable<?>[]>) allowedValues) {
                                Comparable<?> left = range[0];
                                Comparable<?> right = range[1];

                                // Ranges are half-open: left is inclusive and right is exclusive.
                                // With a range [0,10], the values 0 and 9.5 are allowed and 10 is
                                // not.
                                if (left != null && ((Comparable<Object>) left).compareTo(newFrom) > 0) {
                                    // value is left from the left, continue to next range
                                    continue;
                                } else if (right != null && ((Comparable<Object>) right).compareTo(newFrom) <= 0) {
                                    // value is right from the right, continue to next range
                                    continue;
                                }
                                // value is within the left and right of the value.
                                isAllowed = true;
                                break;

                            }
                            if (!isAllowed) {
                                throw new UserException(UserException.ExceptionCategory.Security, accessDeniedMessage(parameterDefinition.getName(), null));
                            }
                        } else {
                            switch (parameterDefinition.getType()) {
                            case Enum:
                                allowedValues = new EnumParameterValues(context, core, parameterDefinition, roles).getAllowedValues();
                            break;
                            case Boolean:
                                allowedValues = new BooleanParameterValues(parameterDefinition, roles).getAllowedValues();
                            break;
                            default:
                            }
                            // An empty allowed list, or a value outside it, is denied and the
                            // value appears in the message.
                            if (allowedValues != null && (allowedValues.size() == 0 || (!allowedValues.contains(converted)))) {
                                throw new UserException(UserException.ExceptionCategory.Security, accessDeniedMessage(parameterDefinition.getName(), String.valueOf(converted)));
                            }
                        }
                        // The converted value (Double, Long, Date, …) is stored, not the
                        // BigDecimal that was used for comparing.
                        value = converted;
                    }
                }
                result.put(parameterDefinition.getName(), new ParameterValue(parameterDefinition, value));
            }
        }
        return result;
    }

    /**
     * Copies only the list. The range arrays inside are shared with the source.
     */
    private List<? extends Comparable<?>[]> copyRanges(List<? extends Comparable<?>[]> allowedValues) {
        return new ArrayList<Comparable<?>[]>(allowedValues);
    }

    /**
     * Normalizes a raw value for its type. Float becomes Double, and Double.parseDouble also
     * accepts "Infinity". Integer becomes Long, with infinities mapped to the Long extremes and
     * fractions truncated toward zero (2.9 becomes 2). DateTime is read as epoch milliseconds into
     * a Date. Boolean strings follow Boolean.parseBoolean, so only "true" in any case yields true.
     * Unparseable strings throw NumberFormatException. The type must be non-null, because the
     * switch needs it.
     */
    private Object convertParameterValue(ReportParameter parameterDefinition, Object value) {
        switch (parameterDefinition.getType()) {
        case Float:
            if (value instanceof String) {
                value = Double.parseDouble((String)value);
            } else if (value instanceof Number) {
                value = ((Number)value).doubleValue();
            }
            break;
        case Integer:
            if (value instanceof Integer) {
                // Unboxes and widens, so an Integer 5 becomes a Long 5. A Long input falls through
                // unchanged.
                value = (long)(int) (Integer) value;
            } else if (value instanceof String) {
                String string = (String)value;
                if ("-Infinity".equals(string)) {
                    value = Long.MIN_VALUE;
                } else if ("Infinity".equals(string)) {
                    value = Long.MAX_VALUE;
                } else {
                    value = Long.parseLong(string);
                }
            } else if (value instanceof Double) {
                if (((Double) value).doubleValue() == Double.NEGATIVE_INFINITY) {
                    value = Long.MIN_VALUE;
                } else if (((Double) value).doubleValue() == Double.POSITIVE_INFINITY) {
                    value = Long.MAX_VALUE;
                } else {
                    value = ((Double)value).longValue();
                }
            } else if (value instanceof Float) {
                if (((Float) value).floatValue() == Float.NEGATIVE_INFINITY) {
                    value = Long.MIN_VALUE;
                } else if (((Float) value).floatValue() == Float.POSITIVE_INFINITY) {
                    value = Long.MAX_VALUE;
                } else {
                    value = ((Float)value).longValue();
                }
            }
            break;

        case DateTime:
            if (value instanceof String) {
                long date = Long.parseLong((String)value);
                value = new Date(date);
            } else if (value instanceof Number) {
                value = new Date(((Number)value).longValue());
            }
            break;
        case Boolean:
            if (value instanceof String) {
                value = Boolean.parseBoolean((String)value);
            }
            break;
        default:
            break;
        }
        return value;
    }

    // Fetching data sub section
    private DataSetResult fetchResult(IContext context, List<ReportColumn> columnDefinitions, final Map<String, ParameterValue> parameterValues,
                                      Collection<ReportParameter> parameterDefinitions) throws CoreException {
        ReportDataSource dataSource = reportDefinition.getDataSource();
        DataSetResult result;
        if (dataSource.isDataSet()) {
            result = executeDataSet(context, columnDefinitions, dataSource, parameterValues, parameterDefinitions);
        } else {
            result = fetchOql(columnDefinitions, dataSource, parameterValues);
        }
        return result;
    }

    private DataSetResult executeDataSet(IContext context, List<ReportColumn> columnDefinitions, ReportDataSource dataSource,
                                         final Map<String, ParameterValue> parameterValues, Collection<ReportParameter> parameterDefinitions) throws CoreException {
        // The argument layout is context, page size, offset, and then one slot per parameter
        // definition in iteration order. With two parameters the array has five slots.
        Object[] arguments = new Object[3 + (parameterDefinitions != null ? parameterDefinitions.size() : 0)];
        arguments[0] = context;
        arguments[1] = amount > 0 ? amount : null;
        arguments[2] = offset > 0 ? offset : null;

        if (parameterValues != null) {
            if (parameterDefinitions != null) {
                // In dit geval vullen we arguments aan
                fillDataSetArguments(context, parameterValues, parameterDefinitions, arguments);
            }
        } else {
            // No parameter values: pass null for every parameter
            for (int i = 3; i < arguments.length; i++) {
                arguments[i] = null;
            }
        }

        // The next line fetches data using a Microflow.
        String qualifiedName = dataSource.getModuleName().toLowerCase(Locale.ENGLISH) + ".datasets." + dataSource.getDataSetName();
        // The executed action must return a DataSetResult, otherwise the cast throws.
        DataSetResult resultDataSets = (DataSetResult) core.execute(context, qualifiedName, arguments);

        // Appends one format per column in definition order, which fetchData relies on. The data
        // source must supply a format for every column name.
        for (ReportColumn column : columnDefinitions) {
            ColumnFormat columnFormat = dataSource.getColumnFormat(column.getName());
            if (IMetaPrimitive.PrimitiveType.DateTime.equals(columnFormat.getType()) && column.getDateFormat() != null && column.getDateFormat() != ReportDateFormat.DEFAULT) {
                // Use the date format specified on the column
                columnFormat = new ColumnFormat(column.getDateFormat());
            }
            resultDataSets.addColumnFormat(columnFormat);
        }
        return resultDataSets;
    }

    private void fillDataSetArguments(IContext context, final Map<String, ParameterValue> parameterValues,
                                      Collection<ReportParameter> parameterDefinitions, Object[] arguments) throws CoreException {
        // Parameter slots start after the three fixed arguments and follow the same iteration
        // order used to size the array.
        int pos = 3;
        for (ReportParameter reportParameter : parameterDefinitions) {
            ParameterValue paramValue = parameterValues.get(reportParameter.getName());
            Object value = null;
            if (paramValue != null) {
                Object rawValue = paramValue.getValue();
                // A single-value parameter is wrapped as a one-point range. Integer and Long
                // values give a LongRangeValue, other numbers a DoubleRangeValue, and dates a
                // DateRangeValue.
                if (reportParameter.isSingleValue()) {
                    if (rawValue instanceof Date) {
                        value = new DateRangeValue((Date) rawValue);
                    } else if (rawValue instanceof Integer) {
                        value = new LongRangeValue(Long.valueOf(((Integer) rawValue).longValue()));
                    } else if (rawValue instanceof Long) {
                        value = new LongRangeValue((Long) rawValue);
                    } else if (rawValue instanceof Number) {
                        value = new DoubleRangeValue(((Number) rawValue).doubleValue());
                    }
                }

                // Two-element arrays become range objects from their first two entries.
                // Identifiers are resolved to objects through the core. Lists, such as clipped
                // ranges or allowed-value constraints, and get requests are passed as null.
                if (value == null) {
                    // Ranges, references and plain values
                    if (rawValue instanceof Date[]) {
                        value = new DateRangeValue(((Date[]) rawValue)[0], ((Date[]) rawValue)[1]);
                    } else if (rawValue instanceof Integer[]) {
                        value = new LongRangeValue(((Integer[]) rawValue)[0].longValue(), ((Integer[]) rawValue)[1].longValue());
                    } else if (rawValue instanceof Long[]) {
                        value = new LongRangeValue(((Long[]) rawValue)[0], ((Long[]) rawValue)[1]);
                    } else if (rawValue instanceof Number[]) {
                        value = new DoubleRangeValue(((Number[]) rawValue)[0].doubleValue(), ((Number[]) rawValue)[1].doubleValue());
                    } else if (rawValue instanceof IDravivoIdentifier) {
                        value = core.retrieveId(context, (IDravivoIdentifier) rawValue);
                    } else if (!(rawValue instanceof List) && !(rawValue instanceof IGetRequest)) {
                        // Do not use lists or oql query's
                        value = rawValue;
                    }
                }
            }
            // A parameter with no map entry, such as one for an unrestricted unsupplied reference,
            // also gets null here.
            arguments[pos++] = value;
        }
    }

    /**
     * Builds one OQL request in a fixed order: the query text, paging, parameters, the retrieval
     * schema, and the aggregate rows. It then retrieves the table and copies the report's columns
     * out of it.
     */
    private DataSetResult fetchOql(List<ReportColumn> columnDefinitions, ReportDataSource dataSource, final Map<String, ParameterValue> parameterValues) throws CoreException {
        String query = dataSource.getQuery();

        IOQLTextGetRequest request = core.createOQLTextGetRequest();
        request.setQuery(query);

        applyPaging(request);
        applyParameters(request, parameterValues);

        // applyPaging creates the schema only when amount is positive, so it may still be missing
        // here.
        IRetrievalSchema schema = request.getRetrievalSchema();
        if (schema == null) {
            schema = core.createRetrievalSchema();
            request.setRetrievalSchema(schema);
        }
        request.setSecurityDisabled(true);
        if (reportDefinition.getAggregates() != null && reportDefinition.getAggregates().size() > 0) {
            addAggregateDefinitions(schema);
        }
        IDataTable data = core.retrieveOQLDataTable(context, request);

        // The LinkedHashMap keeps the columns in definition order, and addColumnValues adds
        // exactly one format per column.
        DataSetResult result = new DataSetResult(new LinkedHashMap<String, List<Object>>());
        result.setTotalResultCount(data.getTotalRowCount());

        for (ReportColumn column : columnDefinitions) {
            addColumnValues(column, data, result);
        }
        return result;
    }

    /**
     * Adds one aggregate row definition per aggregate, in report order, matching the last rows
     * that applyAggregates rewrites. Column 0 is skipped because it holds the captions. Example:
     * columns [Name, Qty, Price] with SUM flags [false, true, false] give {Qty: SUM}. A repeated
     * column name keeps its first entry.
     */
    private void addAggregateDefinitions(IRetrievalSchema schema) {
        List<ReportColumn> columns = reportDefinition.getColumns();
        List<Aggregate> aggregates = reportDefinition.getAggregates();
        for (Aggregate aggregate : aggregates) {
            AggregateFunction aggregateFunction = toAggregateFunction(aggregate);
            List<Boolean> aggregateColumnDefinition = aggregate.getColumnFlags();
            Map<String, AggregateFunction> aggregateDefinition = new LinkedHashMap<>();
            for (int i = 1; i < columns.size(); i++) {
                String column = columns.get(i).getName();
                if (aggregateColumnDefinition.get(i) && !aggregateDefinition.containsKey(column)) {
                    aggregateDefinition.put(column, aggregateFunction);
                }
            }
            schema.addAggregateRowDefinition(aggregateDefinition);
        }
    }

    /**
     * Maps the report aggregate type to the query function, with AVERAGE mapped to AVG. Any other
     * type throws, and a null type fails in the switch itself.
     */
    public static AggregateFunction toAggregateFunction(final Aggregate aggregate) {
        AggregateFunction aggregateFunction;
        switch (aggregate.getType()) {
            case COUNT:
                aggregateFunction = AggregateFunction.COUNT;
            break;
            case AVERAGE:
                aggregateFunction = AggregateFunction.AVG;
            break;
            case MAX:
                aggregateFunction = AggregateFunction.MAX;
            break;
            case MIN:
                aggregateFunction = AggregateFunction.MIN;
            break;
            case SUM:
                aggregateFunction = AggregateFunction.SUM;
            break;
            default:
                throw new CoreRuntimeException("Unknown report aggregate function: " + aggregate.getType());
        }
        return aggregateFunction;
    }

    private void applyPaging(IOQLTextGetRequest request) {
        // Without a positive page size the request is not paged and no total count is requested.
        if (amount > 0) {
            IRetrievalSchema schema = request.getRetrievalSchema();
            if (schema == null) {
                schema = core.createRetrievalSchema();
                request.setRetrievalSchema(schema);

            }
            if (offset == 0) {
                request.setRetrieveCount(true); // Only request the total number of records for the first page
            }
            schema.setOffset(offset);
            schema.setAmount(amount);
        }
    }

    /**
     * Turns the stored parameter values into query parameters. An array becomes a range, and a
     * one-entry list becomes a range or a single value. Any other list, including an optional
     * constraint such as [A, null], becomes a collection. A null map sets no parameters.
     */
    private void applyParameters(IOQLTextGetRequest request, final Map<String, ParameterValue> parameterValues) {
        if (parameterValues != null) {
            IParameterMap parameterMap = request.createParameterMap();
            for (ParameterValue pv : parameterValues.values()) {
                Object value = pv.getValue();
                if (value instanceof Object[]) {
                    putParameterRange(parameterMap, pv, (Object[]) value);
                } else if (value instanceof List) {
                    List<?> list = (List<?>) value;
                    if (list.size() == 1) {
                        Object first = list.get(0);
                        if (first instanceof Object[]) {
                            putParameterRange(parameterMap, pv, (Object[]) first);
                        } else {
                            parameterMap.put(pv.getName(), list.get(0));
                        }
                    } else {
                        parameterMap.putCollection(pv.getName(), list);
                    }
                } else {
                    parameterMap.put(pv.getName(), value);
                }
            }
            request.setParameters(parameterMap);
        }
    }

    private void putParameterRange(IParameterMap parameterMap, ParameterValue pv, Object[] array) {
        // Ranges must have exactly two bounds. Otherwise the exception message lists every
        // element, or {empty} for an empty array.
        if (array.length == 2) {
            parameterMap.putRange(pv.getName(), array[0], array[1]);
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("Unknown report parameter '");
            sb.append(pv.getName());
            sb.append("': [");
            if (array.length == 0) {
                sb.append("{empty}");
            } else {
                sb.append(array[0]);
                for (int i = 1; i < array.length; i++) {
                    sb.append(", ");
                    sb.append(array[i]);
                }
            }
            sb.append(']');
            throw new DravivoRuntimeException(sb.toString());
        }
    }

    /**
     * Finds the column by name in the table schema and reads its value from each row by schema
     * index. The format comes from the column's primitive type. For untyped or DateTime columns it
     * is replaced by a configured non-default date format. Failing both, it is taken from the
     * class of the first non-null value, so an all-null untyped column gets a null format.
     */
    private void addColumnValues(ReportColumn column, IDataTable data, DataSetResult result) {
        String columnName = column.getName();
        ReportDateFormat dateFormat = column.getDateFormat();
        List<Object> values = new ArrayList<>();
        IDataTableSchema schema = data.getSchema();
        IDataColumnSchema columnSchema = schema.getColumnSchema(columnName);
        ColumnFormat columnFormat = null;

        // An unknown column name is fatal. The whole schema is logged so that the mismatch between
        // the report columns and the query can be seen.
        if (columnSchema == null) {
            logManager.getLogNode("Reporting").error("Report data column schema: " + schema);
            throw new CoreRuntimeException("This report hasn't configurated a column with name '" + columnName + "' or the OQL result is invalid.");
        }

        IMetaPrimitive metaPrimitive = columnSchema.getMetaPrimitive();
        IMetaPrimitive.PrimitiveType columnType = metaPrimitive == null ? null : metaPrimitive.getType();
        if (metaPrimitive != null) {
            columnFormat = new ColumnFormat(metaPrimitive);
        }

        if (dateFormat != null && (columnType == null || columnType.equals(IMetaPrimitive.PrimitiveType.DateTime))
            && dateFormat != ReportDateFormat.DEFAULT) { // A configured date format applies to untyped and date columns
            columnFormat = new ColumnFormat(dateFormat);
        }

        int index = columnSchema.getIndex();
        for (IDataRow row : data) {
            Object value = row.getValue(context, index);
            values.add(value);
            if (columnFormat == null && value != null) {
                columnFormat = new ColumnFormat(value.getClass());
            }
        }

        // Exactly one format, possibly null, is added per column, keeping the formats aligned with
        // the columns by position.
        result.addColumnFormat(columnFormat);
        result.setColumnValues(columnName, values);
    }

    /**
     * Builds the security message. The value part is appended only when a value is given, so role
     * and range failures omit it.
     */
    private String accessDeniedMessage(String parameter, String value) {
        StringBuilder sb = new StringBuilder("The report cannot be generated because the user does not have sufficient rights to access parameter ")
            .append(parameter);
        if (value != null) {
            sb.append(" with value ").append(value);
        }
        return sb.toString();
    }
}
