/*
 * Builds the rows and columns of a report for one report definition. buildResult first turns the
 * request parameters into a map of checked values using the current user's roles. It then fetches
 * the data, either by calling a data set procedure or by running an OQL query, depending on
 * whether the definition's Screen is active. Each column is then post-processed: aggregate-row
 * cells are set first and formatting second, and the columns are packed into a ReportData. The
 * context, definition, paging window, core and log manager are fixed in the constructor, so each
 * instance serves exactly one build.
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
import com.dravivo.systemwideinterfaces.core.UserException.ExceptionCategory;
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive.PrimitiveType;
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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class ReportDataBuilder
{
	private final IContext context;
	private final Entity reportDefinition;
	private final int offset;
	private final int limit;
	private final ICore core;
	/**
	 * Ten significant digits, used for Float columns and for AVERAGE cells of Integer columns; for
	 * example 2/3 as a double becomes 0.6666666667.
	 */
	private static final MathContext PRECISION_CONTEXT = new MathContext(10);
	private final ILogManager logManager;
	/**
	 * Private so that instances come only from build; every field is final and set once here.
	 */
	private ReportDataBuilder(IContext context, ICore core, Entity reportDefinition, int offset, int limit, ILogManager logManager)
	{
		this.context = context;
		this.reportDefinition = reportDefinition;
		this.offset = offset;
		this.limit = limit;
		this.core = core;
		this.logManager = logManager;
	}

	/**
	 * One-shot entry point. It throws UserException with category Security when a parameter or
	 * value is outside what the user's roles allow.
	 */
	static public ReportData build(IContext context, ICore core, Entity reportDefinition, Map<String, ? extends Object> requestParams, int offset,
			int limit, ILogManager logManager) throws CoreException, UserException
	{
		return new ReportDataBuilder(context, core, reportDefinition, offset, limit, logManager).buildResult(requestParams);
	}

	/**
	 * Parameters must be resolved before fetching, because both fetch paths consume the resolved
	 * map. The ReportField list drives the column order of the result.
	 */
	public ReportData buildResult(Map<String, ? extends Object> requestParams)
			throws CoreException, UserException
	{
		ReportData result;
		List<ReportField> paramList = reportDefinition.getParameters();

		Collection<Attribute> attributeCollection = reportDefinition.getAttributes();
		Map<String, ReportParamValue> attributeMap;
		attributeMap = resolveParameters(attributeCollection, requestParams);

		DataSetResult dataSetResult = fetchDataSet(context, paramList, attributeMap, attributeCollection);

		List<List<? extends Object>> dataValues;
		{
			List<Integer> aggregateRows;
			List<Object> intervalDescriptives;
			ParameterType intervalParam;

			aggregateRows = null;
			dataValues = new ArrayList<List<? extends Object>>();
			intervalDescriptives = null;
			intervalParam = null;
			// Field i of paramList is paired with sub result i of the data set; both fetch methods
			// append one sub result per field in paramList order.
			for (int i = 0; i != paramList.size(); i++)
			{
				ReportField reportField = paramList.get(i);
				List<Object> columnValues;
				{
					List<Object> values;
					values = dataSetResult.getColumnValues(reportField.getName());
					// A column the data set did not return becomes an empty list. The copy lets
					// the steps below overwrite cells without touching the list held by
					// dataSetResult.
					if (values == null)
						columnValues = new ArrayList<Object>(0);
					else
						columnValues = new ArrayList<Object>(values);
				}

				ParameterType columnFormat;
				{	List<ParameterType> subList;
					subList = dataSetResult.getSubResults();
					// A null sub-result list leaves the column unformatted.
					columnFormat = subList != null ? subList.get(i) : null;
				}
				
				// aggregateRows is created on the first column only, and only applyAggregateRow
				// for column 0 adds row indices to it; it stays null when the definition has no
				// actions.
				if ((reportDefinition.getActions() != null) && (reportDefinition.getActions().size() > 0))
				{
					if (i == 0)
						aggregateRows = new ArrayList<Integer>(reportDefinition.getActions().size());
					applyAggregateRow(columnValues, i, columnFormat, aggregateRows);
				}

				if (columnFormat != null)
					applyFormat(columnValues, columnFormat);

				// Expression fields are not data columns: their values become the interval
				// descriptives and their format the interval info, and if several fields are
				// expressions the last one wins.
				if (!reportField.isExpression())
				{
					dataValues.add(columnValues);
				}
				else
				{
					intervalDescriptives = columnValues;
					intervalParam = columnFormat;
				}
			}
			result = new ReportData(dataValues);
			result.setIntervalDescriptives(intervalDescriptives);
			result.setAggregateRows(aggregateRows);
			result.setRowCount(dataSetResult.getTotalResultCount());
			// Series info falls back to an empty list so callers never receive null.
			result.setSeriesInfo(dataSetResult.getSubResults() != null ? dataSetResult.getSubResults() : new ArrayList<ParameterType>());
			result.setIntervalInfo(intervalParam);
		}

		return result;
	}
	
	/**
	 * Rewrites cells in place according to the column type; only Number cells are converted, so
	 * strings written earlier, such as COUNT results or captions, pass through unchanged.
	 */
	private void applyFormat(List<Object> values, ParameterType columnFormat)
	{
		if (columnFormat.getType() != null)
		{
			int i;

			switch (columnFormat.getType())
			{
			case DateTime:
				// Only numeric date parts (month or weekday numbers) with a non-default name
				// format are turned into Dates; columns that already hold Dates are skipped
				// because the first non-null value is not a Number.
				if (   columnFormat.getDateFormat() != null 
					&& columnFormat.getDateFormat() != DateNameFormat.DEFAULT
					&& firstNonNull(values) instanceof Number)
				{
					Calendar calendar;
					
					// One calendar in the user's locale and time zone is reused; the year and time
					// of day come from the current moment and only the month or weekday is set per
					// cell.
					calendar = Calendar.getInstance(core.getLocale(context));
					TimeZoneUtil.setLocalizedTimeZone(calendar, context);
					if (DateNameFormat.MONTH_NAME.equals(columnFormat.getDateFormat()))
					{
						// Fixing the day to the 15th keeps every month valid: setting month 2 on a
						// calendar sitting on the 31st would otherwise roll into March. Value 2
						// becomes month index 1, giving February 15.
						calendar.set(Calendar.DAY_OF_MONTH, 15);
						for (i = 0; i < values.size(); i++)
						{
							Object o;

							o = values.get(i);
							if (o instanceof Number)
							{
								calendar.set(Calendar.MONTH, ((Number) o).intValue() - 1);
								values.set(i, calendar.getTime());
							}
						}
					}
					else if (DateNameFormat.WEEKDAY_NAME.equals(columnFormat.getDateFormat()))
					{
						for (i = 0; i < values.size(); i++)
						{
							Object o;

							o = values.get(i);
							if (o instanceof Number)
							{
								// The number is used directly as a Calendar DAY_OF_WEEK value,
								// where 1 is Sunday and 7 is Saturday.
								calendar.set(Calendar.DAY_OF_WEEK, ((Number) o).intValue());
								values.set(i, calendar.getTime());
							}
						}
					}
				}
				break;

			case Currency:
				NumberFormat currencyNumberFormat;

				// Two fixed decimals, no grouping, and the locale's decimal separator: 1234.5
				// becomes "1234.50" in an English locale and "1234,50" in a German one. Cells
				// become Strings.
				currencyNumberFormat = NumberFormat.getNumberInstance(core.getLocale(context));
				currencyNumberFormat.setMaximumFractionDigits(2);
				currencyNumberFormat.setMinimumFractionDigits(2);
				currencyNumberFormat.setGroupingUsed(false);

				for (i = 0; i < values.size(); i++)
				{
					Object o;

					o = values.get(i);
					if (o instanceof Number)
						values.set(i, currencyNumberFormat.format(((Number) o).doubleValue()));
				}
				break;

			case Float:
				// The double's exact binary value is rounded to ten digits and trailing zeros are
				// stripped; 0.1 becomes 0.1000000000000000055511… and then 0.1.
				for (i = 0; i < values.size(); i++)
				{
					Object o;

					o = values.get(i);
					if (o instanceof Number)
						values.set(i, new BigDecimal(((Number) o).doubleValue()).round(PRECISION_CONTEXT).stripTrailingZeros());
				}
				break;

			default:
				// Do nothing
				break;
			}
		}
	}

	/**
	 * The aggregate rows are taken to be the last N rows of every column, where N is the number of
	 * actions, in action order. Example: 10 rows and 2 actions give firstRow 8, so rows 8 and 9
	 * are aggregate rows.
	 */
	private void applyAggregateRow(List<Object> values, int index, ParameterType columnFormat, List<Integer> resultRows)
			throws CoreException
	{
		// With fewer rows than actions there is no place for the aggregate rows, so the build
		// fails with CoreException.
		if (values.size() < reportDefinition.getActions().size())
		{
			throw new CoreException("There must be " + reportDefinition.getActions().size() + 
									" aggregate row(s), but there are only " + values.size() + " rows to use for them.");
		}

		int firstRow = values.size() - reportDefinition.getActions().size();
		// Column 0 holds the row labels: each aggregate cell is replaced by the localized caption
		// looked up by the action's id, and its row index is recorded for ReportData.
		if (index == 0)
		{
			int actionIndex = 0;
			int limiter = values.size();
			for (int i = firstRow; i < limiter; ++i)
			{
				AggregateColumn actionItem = reportDefinition.getActions().get(actionIndex++);
				String caption = core.getInternationalizedString(context, String.valueOf(actionItem.getId()), new Object[0]);
				values.set(i, caption);
				resultRows.add(i);
			}
		}
		else
		{
			// For every other column, action i owns row firstRow + i; its flag list is indexed by
			// column, so it needs an entry for every column.
			for (int i = 0; i < reportDefinition.getActions().size(); ++i)
			{
				AggregateColumn actionItem = reportDefinition.getActions().get(i);
				List<Boolean> activeValues = actionItem.getFlags();
				if (activeValues.get(index) == true)
				{
                    AggregateColumn.AggregationType aggregation = actionItem.getAggregation();
                    if (aggregation != null)
                    {
                    	switch (aggregation)
						{
						// The count is stored as text, so a Currency or Float format applied
						// afterwards leaves it as a plain whole number.
						case COUNT:
							Object value = values.get(firstRow + i);
							if (value != null)
								values.set(firstRow + i, value.toString());
							break;

						// An average over an Integer column is usually fractional, so it is
						// rounded to ten significant digits like a Float cell; for other column
						// types the value is left for applyFormat.
						case AVERAGE:
			                PrimitiveType colType;

			                colType = IMetaPrimitive.PrimitiveType.Integer;
							if (columnFormat != null && colType.equals(columnFormat.getType()))
							{
								Object o;

								o = values.get(firstRow + i);
								if (o != null)
									values.set(firstRow + i, new BigDecimal(((Number) o).doubleValue()).round(PRECISION_CONTEXT).stripTrailingZeros());
							}
							break;

						default:
							// nothing
							break;
						}
                    }
				}
				else
				{
					// A column this action does not aggregate gets a blank cell in that aggregate
					// row.
					values.set(firstRow + i, null);
				}
			}
		}
	}

	/**
	 * Returns null for a null list, an empty list, or a list of only nulls.
	 */
	private Object firstNonNull(List<Object> values)
	{
		if (values != null)
		{
			for (int i = 0; i < values.size(); i++)
			{
				Object o;

				o = values.get(i);
				if (o != null)
					return o;
			}
		}
		return null;
	}

	/**
	 * Resolves the values of the report parameters (attributes). Given values
	 * are checked against what the roles of the current user allow; parameters
	 * without a given value get the values allowed for the user.
	 */
	private Map<String, ReportParamValue> resolveParameters(Collection<Attribute> collection, Map<String, ? extends Object> requestParams)
			throws UserException
	{
		// Returns null when the definition has no attributes; both fetch paths then pass no
		// parameter values.
		Map<String, ReportParamValue> result;
		
		if (collection != null && collection.size() != 0)
		{
			result = new HashMap<String, ReportParamValue>(collection.size());
			
			Set<String> userRoles = context.getSession().getUserRolesNames();

			for (Attribute attribute : collection)
			{
				Object value;

				// An attribute that does not match the user's roles denies the whole report,
				// whether or not a value was sent for it.
				if (attribute.matchesValues(userRoles) == false)
					throw new UserException(ExceptionCategory.Security, buildAccessDeniedMessage(attribute.getName(), null));

				if (requestParams.containsKey(attribute.getName()))
				{
					value = requestParams.get(attribute.getName());
					// An attribute without a primitive type refers to objects by id.
					if (attribute.getType() == null)
					{
						// Ids are checked only when the attribute has a default value and a value
						// was given; otherwise the value is stored unchanged.
						if (attribute.getDefaultValue() != null && value != null)
						{
							ObjectParameter objectParam = new ObjectParameter(context, core, attribute, userRoles, reportDefinition, logManager);
							if (value instanceof List<?>)
							{
								// Each list item must give a positive id that the object parameter
								// reports as accessible; the list itself is stored as received.
								for (Object item : (List<?>) value)
								{
									long itemId = toObjectId(item);
									if (itemId <= 0 || objectParam.isIdAccessible(itemId) == false)
										throw new UserException(ExceptionCategory.Security, buildAccessDeniedMessage(attribute.getName(), String.valueOf(item)));
								}
							}
							else
							{
								// Non-numeric input gives 0 from toObjectId and is denied. A
								// single id is stored as an identifier, which fillDataSetArguments
								// later resolves through core.retrieveId.
								long id = toObjectId(value);
								if (id <= 0)
									throw new UserException(ExceptionCategory.Security, buildAccessDeniedMessage(attribute.getName(), String.valueOf(value)));
								value = core.createDravivoIdentifier(id);
								if (objectParam.isIdAccessible(id) == false)
									throw new UserException(ExceptionCategory.Security, buildAccessDeniedMessage(attribute.getName(), String.valueOf(value)));
							}
						}
					}
					else
					{
						// A list for a typed attribute is read as a requested range, with the
						// lower bound at index 0 and the upper bound at index 1.
						if (value instanceof List<?>)
						{
							List<?> listValue;

							listValue = (List<?>) value;
							Object[] editedList;
							List<? extends Comparable<?>[]> rangeList;

							// The typed array matters later: fillDataSetArguments and
							// applyParameters recognise Date[], Long[] and Double[] values as
							// ranges. Enum and Boolean lists end in DravivoRuntimeException.
							switch (attribute.getType())
							{
							case DateTime:
								editedList = new Date[listValue.size()];
								DateTimeParameter dtp = new DateTimeParameter(context, attribute, userRoles, logManager);
								rangeList = dtp.collectDateRanges();
								break;

							case Float:
								editedList = new Double[listValue.size()];
								NumericParameter fltp = new NumericParameter(attribute, userRoles);
								rangeList = fltp.getNumericRanges();
								break;

							case Integer:
								editedList = new Long[listValue.size()];
								NumericParameter ip = new NumericParameter(attribute, userRoles);
								rangeList = ip.getNumericRanges();
								break;

							default:
								throw new DravivoRuntimeException("Unknown report parameter.");
							}

							for (int i = 0; i < listValue.size(); i++)
							{
								editedList[i] = convertParameterValue(attribute, listValue.get(i));
							}

							// Entries after the first two are converted but never used as bounds.
							Serializable paramMin = (Serializable) editedList[0];
							Serializable paramMax = (Serializable) editedList[1];
							List<Object[]> resultRanges = null;
							boolean hasRanges = false;
							// Each allowed range from the roles is a pair [minimum, maximum]; a
							// null side means that side is open.
							for (Comparable<?>[] userRole : rangeList)
							{
								Comparable minimum = userRole[0];
								Comparable maximum = userRole[1];

								// Numeric request bounds become BigDecimal for comparison;
								// infinite Double bounds map to Long.MIN_VALUE and Long.MAX_VALUE
								// because BigDecimal cannot hold infinity.
								if (paramMin instanceof Double)
								{
									double value1 = (double) paramMin;
									if (value1 == Double.NEGATIVE_INFINITY)
										paramMin = new BigDecimal(Long.MIN_VALUE);
									else
										paramMin = new BigDecimal(value1);
								}
								else if (paramMin instanceof Long)
								{
									paramMin = new BigDecimal((long) paramMin);
								}
								if (paramMax instanceof Double)
								{
									double value1 = (double) paramMax;
									if (value1 == Double.POSITIVE_INFINITY)
										paramMax = new BigDecimal(Long.MAX_VALUE);
									else
										paramMax = new BigDecimal(value1);
								}
								else if (paramMax instanceof Long)
								{
									paramMax = new BigDecimal((long) paramMax);
								}

								// the allowed range ends before the requested range starts
								if (maximum != null && paramMin != null && maximum.compareTo(paramMin) < 0)
									continue;

								// The clipped lower bound is the larger of the two minima. A role
								// with a minimum cannot accept a request whose lower end is open,
								// so that role range is skipped.
								Object newMinimum;
								if (minimum == null)
									newMinimum = paramMin;
								else if (paramMin == null)
									continue;
								else if (minimum.compareTo(paramMin) <= 0)
									newMinimum = paramMin;
								else
									newMinimum = minimum;

								// the allowed range starts after the requested range ends
								if (minimum != null && paramMax != null && minimum.compareTo(paramMax) > 0)
									continue;

								// The clipped upper bound is the smaller of the two maxima, with
								// the same rule for an open requested upper end.
								Object newMaximum;
								if (maximum == null)
									newMaximum = paramMax;
								else if (paramMax == null)
									continue;
								else if (maximum.compareTo(paramMax) >= 0)
									newMaximum = paramMax;
								else
									newMaximum = maximum;

								// Any overlapping role range means the user may see part of the
								// requested range.
								hasRanges = true;
								//The values were not changed, that means that there was an overlap and the params range is narrower.
								if (ObjectUtils.equals(paramMin, newMinimum) && ObjectUtils.equals(paramMax, newMaximum))
								{
									resultRanges = null; //just set it back even if it was initialized already
									break;
								}
								if (resultRanges == null)
									resultRanges = new ArrayList<Object[]>();


								// Clipped Float bounds equal to the long extremes are turned back
								// into the infinities they came from; Integer bounds stay
								// BigDecimal and are narrowed later through Number.longValue.
								if (IMetaPrimitive.PrimitiveType.Float.equals(attribute.getType()))
								{
									//For float-type parameters, we must check if infinity ranges were passed back and convert them to proper type

									if (((BigDecimal)newMinimum).longValue() == Long.MIN_VALUE)
										newMinimum = Double.NEGATIVE_INFINITY;

									if (((BigDecimal)newMaximum).longValue() == Long.MAX_VALUE)
										newMaximum = Double.POSITIVE_INFINITY;
								}

								resultRanges.add(new Object[]{newMinimum, newMaximum});
							}

							// No role range overlaps the request, so access is denied.
							if (!hasRanges)
								throw new UserException(ExceptionCategory.Security, buildAccessDeniedMessage(attribute.getName(), null));

							// Example: request [0, 100] with role ranges [10, 20] and [50, 200]
							// gives [[10, 20], [50, 100]]. With a role range [null, null] the
							// request is kept as its typed array.
							if (resultRanges == null)
								value = editedList;
							else
								value = resultRanges;
						}
						else
						{
							// A single typed value must fall in at least one range the roles
							// allow.
							value = convertParameterValue(attribute, value);

							List<? extends Comparable<?>[]> rangeList = null;

							switch (attribute.getType())
							{
							case DateTime:
								DateTimeParameter dtp = new DateTimeParameter(context, attribute, userRoles, logManager);
								rangeList = dtp.collectDateRanges();
								break;

							case Float:
								NumericParameter fltp = new NumericParameter(attribute, userRoles);
								rangeList = fltp.getNumericRanges();
								break;

							case Integer:
								NumericParameter ip = new NumericParameter(attribute, userRoles);
								rangeList = ip.getNumericRanges();
								break;

							default:
								break;
							}

							if( rangeList != null )
							{
								if( rangeList.size() == 0 )
									throw new UserException(ExceptionCategory.Security, buildAccessDeniedMessage(attribute.getName(), null));

								boolean hasIntersection = false;
								Object compareValue = null;

								// Infinite doubles map to the long extremes so that they compare
								// with the range bounds the same way range requests do.
								if (value instanceof Double)
								{
									final double dvalue = (double)value;
									if( dvalue == Double.NEGATIVE_INFINITY )
										compareValue = new BigDecimal(Long.MIN_VALUE);
									else if( dvalue == Double.POSITIVE_INFINITY )
										compareValue = new BigDecimal(Long.MAX_VALUE);
									else
								        compareValue = new BigDecimal((double) value);
								}
								else if (value instanceof Long)
									compareValue = new BigDecimal((long) value);
								else
									compareValue = value;

								for (Comparable<?>[] userRole : rangeList)
								{
									Comparable minimum = userRole[0];
									Comparable maximum = userRole[1];

									// The minimum is inclusive and the maximum exclusive: with
									// range [10, 20], 10 is allowed and 20 is denied.
									if (!(minimum != null && minimum.compareTo(compareValue) > 0)
											&& !(maximum != null && maximum.compareTo(compareValue) <= 0))
									{
										hasIntersection = true;
										break;
									}
								}
								if( !hasIntersection )
									throw new UserException(ExceptionCategory.Security, buildAccessDeniedMessage(attribute.getName(), null));
							}
							else
							{
                                // Enum and Boolean values must appear in the allowed list, and an
                                // empty list denies every value; other types without ranges are
                                // stored unchecked.
                                List<?> allowedValues = null;
                                switch (attribute.getType())
                                {
                                case Enum:
                                    EnumParameter enumAttributeParameter = new EnumParameter(context, core, attribute, userRoles);
                                    allowedValues = enumAttributeParameter.getEnumKeys();
                                    break;
                                case Boolean:
                                    BooleanParam booleanAttributeParameter = new BooleanParam(attribute, userRoles);
                                    allowedValues = booleanAttributeParameter.getBooleanValues();
                                    break;
                                default:
                                    break;
                                }
                                if( allowedValues != null )
                                {
                                    if( allowedValues.size() == 0 || !allowedValues.contains(value) )
                                        throw new UserException(ExceptionCategory.Security, buildAccessDeniedMessage(attribute.getName(), String.valueOf(value)));
                                }
                            }
						}
					}
					result.put(attribute.getName(), new ReportParamValue(attribute, value));
				}
				else
				{
					// Without a request value, the parameter defaults to everything the roles
					// allow: ranges, enum keys or boolean values.
					PrimitiveType type = attribute.getType();
					if (type != null)
					{
						List<?> rangeList = null;
						switch (type)
						{
						case DateTime:
							DateTimeParameter dtp = new DateTimeParameter(context, attribute, userRoles, logManager);
							rangeList = dtp.collectDateRanges();
							break;

						case Float:
							NumericParameter fltp = new NumericParameter(attribute, userRoles);
							rangeList = fltp.getNumericRanges();
							break;

						case Integer:
							final NumericParameter ip = new NumericParameter(attribute, userRoles);
							// The Integer ranges are passed as a new list that holds the same
							// range arrays.
							rangeList = copyList(ip.getNumericRanges());
							break;
                            
                        case Enum:
                            EnumParameter enumAttributeParameter = new EnumParameter(context, core, attribute, userRoles);
                            rangeList = enumAttributeParameter.getEnumKeys();
                            break;

                        case Boolean:
                            BooleanParam booleanAttributeParameter = new BooleanParam(attribute, userRoles);
                            rangeList = booleanAttributeParameter.getBooleanValues();
                            break;

                        default:
							break;
						}
						// Types that yield no list get no entry, so the query receives no value
						// for that parameter.
						if (rangeList != null)
						{
							// The null entry is added on a copy, so the list returned by the
							// parameter object is left unchanged.
							if (attribute.matchesExcludedValues(userRoles))
							{
								rangeList = Lists.newArrayList(rangeList);
                                rangeList.add(null);
							}
							result.put(attribute.getName(), new ReportParamValue(attribute, rangeList));
						}
					}
					else
					{
						ObjectParameter op;

						op = new ObjectParameter(context, core, attribute, userRoles, reportDefinition, logManager);
						// initialize must run before isQueryApplicable, isUnconstrained or
						// createIdRequest are used.
						op.initialize();
						if (op.isQueryApplicable() == false)
							throw new UserException(ExceptionCategory.Security, buildAccessDeniedMessage(attribute.getName(), null));
						// An unconstrained object parameter gets no entry; otherwise the stored
						// value is an id request, which the data set path passes on as null.
						if (op.isUnconstrained() == false)
						{
							Object request;

							request = op.createIdRequest();
							if (attribute.matchesExcludedValues(userRoles))
								request = Lists.newArrayList(new Object[]{request, null});
							result.put(attribute.getName(), new ReportParamValue(attribute, request));
						}
					}
				}
			}
		}
		else
		{
			result = null;
		}

		return result;
	}

	/**
	 * Numbers are truncated to long, and numeric strings are parsed; anything else gives 0, which
	 * callers treat as denied.
	 */
	private long toObjectId(Object value)
	{
		long id = 0;
		if (value instanceof Number)
		{
			// Convert to long
			id = ((Number) value).longValue();
		}
		else if (value instanceof String)
		{
			// Maybe we were passed a string with a number in it?
			String s = (String) value;
			// Strings that isNumber accepts but that are not plain integers, such as "1.5", make
			// parseLong throw NumberFormatException.
			if (NumberUtils.isNumber(s))
			{
				id = Long.parseLong(s);
			}
		}
		return id;
	}

	/**
	 * Copies only the list; the range arrays are shared.
	 */
	private List<? extends Comparable<?>[]> copyList(List<? extends Comparable<?>[]> rangeList)
	{
		return new ArrayList<Comparable<?>[]>(rangeList);
	}

	/**
	 * Normalises raw request values to the Java type each attribute type is compared and sent as;
	 * values of other types, and unmatched inputs, are returned unchanged.
	 */
	private Object convertParameterValue(Attribute attr, Object inputValue)
	{
		switch (attr.getType())
		{
		// Strings and numbers are taken as epoch milliseconds, so "0" becomes the epoch instant; a
		// non-numeric string throws NumberFormatException.
		case DateTime:
			if (inputValue instanceof String)
			{
				long value = Long.parseLong((String) inputValue);
				inputValue = new Date(value);
			}
			else if (inputValue instanceof Number)
			{
				inputValue = new Date(((Number) inputValue).longValue());
			}
			break;

		// Every numeric input becomes a Double, including "Infinity" strings, which parseDouble
		// accepts.
		case Float:
			if (inputValue instanceof String)
			{
				inputValue = Double.parseDouble((String) inputValue);
			}
			else if (inputValue instanceof Number)
			{
				inputValue = ((Number) inputValue).doubleValue();
			}
			break;

		// Integer attributes compare as Long; infinities in any form map to Long.MIN_VALUE or
		// Long.MAX_VALUE, and fractions are truncated toward zero, so 2.9 becomes 2 and -2.9
		// becomes -2.
		case Integer:
			if (inputValue instanceof Integer)
			{
				Integer num = (Integer) inputValue;
				inputValue = num.longValue();
			}
			else if (inputValue instanceof String)
			{
				// Also check if the value is as string infinity
				final String stringValue = (String) inputValue;

				if ("-Infinity".equals(stringValue))
				{
					inputValue = Long.MIN_VALUE;
				}
				else if ("Infinity".equals(stringValue))
				{
					inputValue = Long.MAX_VALUE;
				}
				else
				{
					inputValue = Long.parseLong(stringValue);
				}
			}
			else if (inputValue instanceof Double)
			{
				// Also check if the value is a Double infinity
				Double dbl = (Double) inputValue;

				if (dbl.doubleValue() == Double.NEGATIVE_INFINITY)
				{
					inputValue = Long.MIN_VALUE;
				}
				else if (dbl.doubleValue() == Double.POSITIVE_INFINITY)
				{
					inputValue = Long.MAX_VALUE;
				}
				else
				{
					inputValue = dbl.longValue();
				}
			}
			else if (inputValue instanceof Float)
			{
				// Also check if the value is a Float infinity
				Float flt = (Float) inputValue;
				
				if (flt.floatValue() == Float.NEGATIVE_INFINITY)
				{
					inputValue = Long.MIN_VALUE;
				}
				else if (flt.floatValue() == Float.POSITIVE_INFINITY)
				{
					inputValue = Long.MAX_VALUE;
				}
				else
				{
					inputValue = flt.longValue();
				}
			}
			else if (inputValue instanceof BigDecimal)
			{
				// A JSON number with a fraction
				inputValue = ((BigDecimal) inputValue).longValue();
			}
			break;

		// parseBoolean gives true only for "true" in any letter case; every other string gives
		// false.
		case Boolean:
			if (inputValue instanceof String)
			{
				// convert string values to boolean values
				inputValue = Boolean.parseBoolean((String) inputValue);
			}
			break;

		default:
			// No appropriate conversion found
		}
		return inputValue;
	}

	/**
	 * An active Screen is run as a data set procedure; otherwise its display name is used as OQL
	 * query text.
	 */
	private DataSetResult fetchDataSet(	IContext context,
										List<ReportField> paramList,
										Map<String, ReportParamValue> attributeMap,
										Collection<Attribute> attributeCollection)
		throws CoreException
	{
		DataSetResult result;
		Screen s;

		s = reportDefinition.getSchema();
		if (s.isActive())
		{
			result = fetchFromDataSetProcedure(context, paramList, s, attributeMap, attributeCollection);
		}
		else
		{
			result = fetchFromOql(paramList, s, attributeMap);
		}

		return result;
	}

	/**
	 * Arguments are passed by position: context, limit, offset, then one value per attribute in
	 * collection order.
	 */
	private DataSetResult fetchFromDataSetProcedure(IContext context,
													List<ReportField> paramList,
													Screen s,
													Map<String, ReportParamValue> attributeMap,
													Collection<Attribute> attributeCollection)
		throws CoreException
	{
		DataSetResult result;
		Object[] params;
		String javapath;
		int i;

		params = new Object[3 + (attributeCollection != null ? attributeCollection.size() : 0)];
		params[0] = context;
		// A limit or offset of zero or less is passed as null.
		params[1] = limit > 0 ? limit : null;
		params[2] = offset > 0 ? offset : null;
		if (attributeMap != null)
		{
			if (attributeCollection != null)
				fillDataSetArguments(context, attributeMap, attributeCollection, params);
		}
		else
		{
			// Without resolved parameters every attribute argument stays null.
			for (i = 3; i < params.length; i++)
				params[i] = null;
		}
		
		// The description is lowercased with a fixed English locale so the path does not depend on
		// the server locale; description "Sales" and name "Monthly" give "sales.datasets.Monthly".
		javapath = s.getDescription().toLowerCase(Locale.ENGLISH) + ".datasets." + s.getName();
		
		result = (DataSetResult) core.execute(context, javapath, params);
		// Builds one sub result per field from the Screen property with the field's name; a
		// DateTime field with a non-default name format gets a ParameterType built from that
		// format, which applyFormat later reads.
		for (ReportField field : paramList)
		{
			ParameterType param;
			
			param = s.getProperty(field.getName());
			if (IMetaPrimitive.PrimitiveType.DateTime.equals(param.getType()))
			{
				if (   field.getFormat() != null 
					&& field.getFormat() != DateNameFormat.DEFAULT)
				{
					param = new ParameterType(field.getFormat());
				}
			}
			result.addSubResult(param);
		}
		
		return result;
	}

	/**
	 * Fills params from index 3 on, in the same iteration order of attributeCollection that sized
	 * the array; attributes without a resolved value get null.
	 */
	private void fillDataSetArguments(IContext context, Map<String, ReportParamValue> attributeMap,
			Collection<Attribute> attributeCollection, Object[] params)
		throws CoreException
	{
		int i;
		
		i = 3;
		for (Attribute attribute : attributeCollection)
		{
			ReportParamValue param;
			Object value;
			
			param = attributeMap.get(attribute.getName());
			
			value = null;
			if (param != null)
			{
				Object paramValue;
				
				paramValue = param.getValue();
				
				// The one range the roles allow (or a request was clipped to) reaches the data set
				// as a range too, as a requested one does.
				if (paramValue instanceof List && ((List<?>) paramValue).size() == 1 && ((List<?>) paramValue).get(0) instanceof Object[])
				{
					// The element types follow the attribute type. Integer bounds may be
					// BigDecimal after clipping and are narrowed with longValue; for any other
					// type the bounds become Doubles.
					Object[] range = (Object[]) ((List<?>) paramValue).get(0);
					if (attribute.getType() == PrimitiveType.DateTime)
						paramValue = new Date[] {(Date) range[0], (Date) range[1]};
					else if (attribute.getType() == PrimitiveType.Integer)
						paramValue = new Long[] {((Number) range[0]).longValue(), ((Number) range[1]).longValue()};
					else
						paramValue = new Double[] {((Number) range[0]).doubleValue(), ((Number) range[1]).doubleValue()};
				}
				
				// A required attribute with a single value becomes a one-value data set parameter.
				// Integer and Long are tested before the general Number so that whole numbers
				// become LongRange and other numbers become DoubleDataSetParameter.
				if (attribute.isRequired())
				{
					if (paramValue instanceof Date)
					{
						value = new DateDataSetParameter((Date) paramValue);
					}
					else if (paramValue instanceof Integer)
					{
						value = new LongRange(((Integer)paramValue).longValue());
					}
					else if (paramValue instanceof Long)
					{
						value = new LongRange(((Long)paramValue));
					}
					else if (paramValue instanceof Number)
					{
						value = new DoubleDataSetParameter(((Number) paramValue).doubleValue());
					}
				}
				
				// Two-element arrays become bounded parameters from index 0 and index 1; a
				// Double[] falls into the Number[] case.
				if (value == null)
				{
					if (paramValue instanceof Date[])
					{
						Date[] arr;
						
						arr = (Date[]) paramValue;
						value = new DateDataSetParameter(arr[0], arr[1]);
					}
					else if (paramValue instanceof Integer[])
					{
						Integer[] arr;
						
						arr = (Integer[]) paramValue;
						value = new LongRange(arr[0].longValue(), arr[1].longValue());
					}
					else if (paramValue instanceof Long[])
					{
						Long[] arr;
						
						arr = (Long[]) paramValue;
						value = new LongRange(arr[0], arr[1]);
					}
					else if (paramValue instanceof Number[])
					{
						Number[] arr;
						
						arr = (Number[]) paramValue;
						value = new DoubleDataSetParameter(arr[0].doubleValue(), arr[1].doubleValue());
					}
					else if (paramValue instanceof IDravivoIdentifier)
					{
						IDravivoIdentifier objectId;
						
						objectId = (IDravivoIdentifier) paramValue;
						// Object ids are resolved through the core before being passed to the
						// procedure.
						value = core.retrieveId(context, objectId);
					}
					else if (paramValue instanceof List || paramValue instanceof IGetRequest)
					{
						/* a List or an IGetRequest is not passed to the data set; the argument stays null */
					}				
					else
					{
						// Anything else, such as a Boolean, an enum key or a single Date of an
						// optional attribute, is passed as it is.
						value = paramValue;
					}
				}
			}
			params[i++] = value;
		}
	}

	/**
	 * Builds and runs the OQL request; paging, parameters and aggregate definitions must be set
	 * before retrieveOQLDataTable is called.
	 */
	private DataSetResult fetchFromOql(List<ReportField> paramList, Screen s, Map<String, ReportParamValue> attributeMap)
			throws CoreException
	{
		DataSetResult result;
		String oql;
		IOQLTextGetRequest request;
		IDataTable dataTable;

		oql = s.getDisplayName();
		request = core.createOQLTextGetRequest();
		request.setQuery(oql);
		applyPaging(request);
		applyParameters(request, attributeMap);

		IRetrievalSchema retrievalSchema = request.getRetrievalSchema();

		// applyPaging creates a retrieval schema only when limit is positive, so one may still be
		// missing here.
		if( retrievalSchema == null )
		{
			retrievalSchema = core.createRetrievalSchema();
			request.setRetrievalSchema(retrievalSchema);
		}

		// The role checks for this report's parameters are those done in resolveParameters before
		// this request is built.
		request.setSecurityDisabled(true);

		if ((reportDefinition.getActions() != null) && (reportDefinition.getActions().size() > 0))
		{
			addAggregateDefinitions(retrievalSchema);
		}

		dataTable = core.retrieveOQLDataTable(context, request);

		Map<String,List<Object>> values;
		{
			// A LinkedHashMap keeps the columns in field order.
			values = new LinkedHashMap<String, List<Object>>();
		}
		result = new DataSetResult(values);
		result.setTotalResultCount(dataTable.getTotalRowCount());
		for (ReportField field : paramList)
		{
			addColumnValues(field, dataTable, result);
		}

		return result;
	}

	/**
	 * Adds one aggregate row definition per action, in action order; applyAggregateRow reads the
	 * aggregate rows in that same order.
	 */
	private void addAggregateDefinitions(IRetrievalSchema retrievalSchema)
	{
		List<ReportField> fields = reportDefinition.getParameters();
		for (AggregateColumn action : reportDefinition.getActions())
		{
			AggregateFunction function = toAggregateFunction(action);
			List<Boolean> columnFlags = action.getFlags();

			LinkedHashMap<String,AggregateFunction> aggFuncMap = new LinkedHashMap<String,AggregateFunction>();

			// Starts at 1 because column 0 holds the row captions and is never aggregated; if two
			// fields share a name, only the first keeps its function.
			for (int i = 1; i < fields.size(); ++i)
			{
				ReportField field = fields.get(i);
				String name = field.getName();
				Boolean value = columnFlags.get(i);
				if ((value == true) && (aggFuncMap.containsKey(name) == false))
				{
					aggFuncMap.put(name, function);
				}
			}

			retrievalSchema.addAggregateRowDefinition(aggFuncMap);
		}
	}


	/**
	 * Maps a report aggregation to the query function; an unlisted value ends in
	 * CoreRuntimeException, and a null aggregation makes the enum switch throw
	 * NullPointerException.
	 */
	public static AggregateFunction toAggregateFunction(AggregateColumn reportAggregateColumn)
	{
		AggregateFunction result = null;
		switch (reportAggregateColumn.getAggregation())
		{
		case COUNT:
			result = AggregateFunction.COUNT;
			break;
		case AVERAGE:
			result = AggregateFunction.AVG;
			break;
		case MAX:
			result = AggregateFunction.MAX;
			break;
		case MIN:
			result = AggregateFunction.MIN;
			break;
		case SUM:
			result = AggregateFunction.SUM;
			break;
		default:
			{
				throw new CoreRuntimeException("Unknown report aggregate function: " + reportAggregateColumn.getAggregation());
			}
		}
		return result;
	}

	/**
	 * With no positive limit the whole result is fetched, without offset.
	 */
	private void applyPaging(IOQLTextGetRequest request)
	{
		if (limit > 0)
		{
			IRetrievalSchema schema;

			schema = request.getRetrievalSchema();
			if (schema == null)
			{
				schema = core.createRetrievalSchema();
				request.setRetrievalSchema(schema);
			}

			// The total row count is requested only for the first page.
			if (offset == 0)
			{
				request.setRetrieveCount(true);
			}

			schema.setOffset(offset);
			schema.setAmount(limit);
		}
	}

	/**
	 * Each resolved value goes into the query parameters in one of several shapes, depending on
	 * what resolveParameters produced.
	 */
	private void applyParameters(IOQLTextGetRequest request, Map<String, ReportParamValue> attributeMap)
	{
		if (attributeMap != null)
		{
			IParameterMap map;
			
			map = request.createParameterMap();
			for (ReportParamValue paramValue : attributeMap.values())
			{
				Object value;
				
				value = paramValue.getValue();
				// Typed arrays such as Long[] and Date[] are Object arrays too, so a fully allowed
				// requested range lands here.
				if (value instanceof Object[])
				{
					putRangeParameter(map, paramValue, (Object[]) value);
				}
				else if (value instanceof List<?>)
				{
					@SuppressWarnings("unchecked")
					List<Object> listValue = (List<Object>)value;
					
					// A one-element list holds either a single clipped range or a single allowed
					// value; longer lists, such as several allowed values or clipped ranges, are
					// passed as a collection.
					if ( listValue.size() == 1 )
					{
						Object listObject = listValue.get(0);
					
						if (listObject instanceof Object[])
						{
							putRangeParameter(map, paramValue, (Object[]) listObject);
						}
						else
						{
							map.put(paramValue.getName(), listValue.get(0));
						}
					}
					else
						map.putCollection(paramValue.getName(), listValue);
				}
				else
				{
					map.put(paramValue.getName(), value);
				}
			}
			request.setParameters(map);
		}
	}

	/**
	 * Only two-element arrays are accepted as ranges.
	 */
	private void putRangeParameter(IParameterMap map, ReportParamValue paramValue, Object[] range)
	{
		if (range.length == 2)
		{
			map.putRange(paramValue.getName(), range[0], range[1]);
		}
		else
		{
			// The message lists what was received; for example, a one-element array [5] for
			// parameter "x" gives "Unknown report parameter 'x': [5]".
			StringBuilder sb;
			
			sb = new StringBuilder();
			sb.append("Unknown report parameter '");
			sb.append(paramValue.getName());
			sb.append("': [");
			if (range.length == 0)
			{
				sb.append("{empty}");
			}
			else
			{
				sb.append(range[0]);
				for (int i = 1; i < range.length; i++)
				{
					sb.append(", ");
					sb.append(range[i]);
				}
			}
			sb.append(']');
			throw new DravivoRuntimeException(sb.toString());
		}
	}

	/**
	 * Reads one column of the table by the field's name and records its values and display type in
	 * the result.
	 */
	private void addColumnValues(ReportField field, IDataTable dataTable, DataSetResult result)
	{
		String name;
		ParameterType parameterType;
		List<Object> objects;
		DateNameFormat dateFormat;
		IDataTableSchema schema;
		IDataColumnSchema colSchema;
		IMetaPrimitive metaprim;
		
		name = field.getName();
		dateFormat = field.getFormat();
		objects = new ArrayList<Object>();
		schema = dataTable.getSchema();
		colSchema = schema.getColumnSchema(name);
		// A field whose name is not a column of the result is a configuration error; the schema is
		// logged before failing.
		if (colSchema == null)
		{
			logManager.getLogNode("Reporting").error("Report data column schema: " + schema);
			throw new CoreRuntimeException("This report hasn't configurated a column with name '" + name + 
										   "' or the OQL result is invalid.");
		}
		
		metaprim = colSchema.getMetaPrimitive();
		PrimitiveType type;
		
		type = metaprim == null ? null : metaprim.getType();
		parameterType = null;
		// The column's meta primitive sets the type when there is one; without it, and without a
		// date format override, the type is taken below from the class of the first non-null
		// value.
		if (metaprim != null)
			parameterType = new ParameterType(metaprim);
		// a date format set on the field overrides the type of a date and time column
		if (dateFormat != null && (type == null || type.equals(IMetaPrimitive.PrimitiveType.DateTime)))
		{
			//date and time formatting prevails 
			if (dateFormat != DateNameFormat.DEFAULT)
				parameterType = new ParameterType(dateFormat);
		}
		int index;
		
		// Values are read by column index for every row, nulls included, so the list length equals
		// the row count.
		index = colSchema.getIndex();
		for (Iterator<IDataRow> i = dataTable.iterator(); i.hasNext();)
		{
			IDataRow row = i.next();
			Object value = row.getValue(context, index);

			objects.add(value);
			if (parameterType == null && value != null)
			{
				parameterType = new ParameterType(value.getClass());
			}
		}
		// The sub result may be null when the column has no meta primitive and holds only nulls;
		// buildResult then leaves that column unformatted.
		result.addSubResult(parameterType);
		result.setColumnValues(name, objects);
	}
	
	/**
	 * The value is added only when given; for example ("region", "7") ends in "parameter region
	 * with value 7".
	 */
	private String buildAccessDeniedMessage(String parameter, String value)
	{
		StringBuilder sb;
		
		sb = new StringBuilder();
		
		sb.append("The report cannot be generated because the user does not have sufficient rights to access parameter ");
		sb.append(parameter);
		
		if (value != null)  {
			sb.append(" with value ");
			sb.append(value);
		}
		
		return sb.toString();
	}
}
