/*
 * Answers the client's chart report action: it loads a report definition by id, builds its data
 * through ReportDataBuilder and packs the result into a nested map of information, series
 * captions, type info and values. Each add helper that execute calls writes its own key into the
 * shared report map. buildParamInfo turns one column's type into a map that describes how its
 * values are labelled. The result is always wrapped under "report", and that map stays empty
 * unless the action builds the chart.
 */
package com.dravivo;

import com.dravivo.core.component.ICore;
import com.dravivo.logging.ILogManager;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.meta.IMetaEnumValue;
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive.PrimitiveType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class ChartReportHandler extends ClientAction {

	private final ReportDefinitionLoader reportManager;
	private final ICore core;
	private final ILogManager logManager;

	public ChartReportHandler(ReportDefinitionLoader reportManager, ILogManager logManager) {
		this.logManager = logManager;
		setActionKey(ClientKeys.chartReport());
		this.reportManager = reportManager;
		this.core = reportManager.getComponent().core();
	}

	@Override
	public Map<String, Object> execute(JSONObject params) throws Exception {

		// reportid is required: getString throws when it is absent, and UUID.fromString rejects a
		// value that is not a UUID.
		String reportId = params.getString("reportid");
		String actionType = params.optString("actiontype", null);

		UUID reportUUID = UUID.fromString(reportId);

		// The definition is fetched even when the action type means no data will be built.
		Entity entity = reportManager.getReport(reportUUID);

		// LinkedHashMap keeps the keys in the order the helpers add them.
		LinkedHashMap<String,Object> report = new LinkedHashMap<String, Object>();

		//only a missing actiontype or "create" builds the chart data
		if (actionType == null || "create".equals(actionType)) {

			// optInt gives 0 when the key is missing or not numeric, so by default the data starts
			// at the first row and the count is left out.
			Integer offset = params.optInt("offset", 0);
			Integer limit = params.optInt("limit", 0);

			// params is required on this path; it is turned into a plain map before being handed
			// to the data builder.
			JSONObject jsonParams = params.getJSONObject("params");

			Map<String, Object> reportParams = ImageUtil.jsonToMap(jsonParams);


			ReportData data = ReportDataBuilder.build(
					getContext(), 
					core, 
					entity, 
					reportParams, 
					offset, 
					limit, 
					logManager);

			// always provide information, but count only if limit > 0 and offset == 0
			addInformation(entity, report, (limit > 0 && offset == 0), data.getRowCount());

			//series descriptives
			addSeriesDescriptives(entity, report);
			
			//series info
			addSeriesInfo(report, data.getSeriesInfo());

			//interval info
			addIntervalInfo(report, data.getIntervalInfo());
			
			//series data
			addSeriesData(report, data);
		}

		Map<String, Object> retVal = new LinkedHashMap<String, Object>();
		retVal.put("report", report);
		return retVal;

	}

	/**
	 * interval_info is written only when the data has an interval; if buildParamInfo returns null
	 * for it, the key is stored with a null value.
	 */
	private void addIntervalInfo(Map<String,Object> report, ParameterType intervalInfo) {
		if (intervalInfo != null) {
			HashMap<String,Object> intervalMap = buildParamInfo(intervalInfo);
			report.put("interval_info", intervalMap);
		}
	}

	
	/**
	 * Adds one entry per series, in series order. A series without type info gets an empty string
	 * in place of a map, so positions in series_info still follow the series order. A null or
	 * empty seriesInfo leaves the key out.
	 */
	private void addSeriesInfo(Map<String,Object> report, List<ParameterType> seriesInfo) {
		
		if (seriesInfo != null && seriesInfo.size() > 0) {
		
			ArrayList<Object> seriesInfoArrayList = new ArrayList<Object>();
			
			// The list goes into the report before it is filled; it is the same object, so the
			// later adds show up in the report.
			report.put("series_info", seriesInfoArrayList);
			
			for (ParameterType paramType : seriesInfo) {
				
				HashMap<String,Object> paramMap = buildParamInfo(paramType);
				
				if (paramMap == null) {
					seriesInfoArrayList.add("");
				}
				else {
					seriesInfoArrayList.add(paramMap);
				}
				
			}
		}
		
	}


	/**
	 * Returns null when there is no type, and an empty map for a type the switch does not handle.
	 * For example, a DateTime column with MONTH_NAME gives {type: DateTime, format: MMMM}.
	 */
	private HashMap<String, Object> buildParamInfo(ParameterType paramType) {
		HashMap<String,Object> paramMap = null;
		if (paramType != null && paramType.getType() != null) {

			paramMap = new HashMap<String, Object>();
			switch(paramType.getType()) {
			case DateTime:
				paramMap.put("type", PrimitiveType.DateTime.name());

				if (paramType.getDateFormat() != null) {

					String formatStr = null;
					// Only month-name and weekday-name formats get a pattern; any other date
					// format sends the type alone.
					switch (paramType.getDateFormat()) {
					case MONTH_NAME:
						formatStr = "MMMM";
						break;
					case WEEKDAY_NAME:
						formatStr = "EEEE";
						break;
					default:
						break;
					}

					if (formatStr != null) {
						paramMap.put("format", formatStr);
					}
				}


				break;
			case Enum:
				paramMap.put("type", PrimitiveType.Enum.name());

				// Each option is a one-entry map from the enum identifier to its translated
				// caption.
				ArrayList<Object> optionList = new ArrayList<Object>();

				// The report's own enum list takes precedence over the metadata enumeration; with
				// neither, options is an empty list.
				if (paramType.getEnumValues() != null) {

					for (EnumOption enumValue : paramType.getEnumValues().getValues()) {
						String id = enumValue.getIdentifier();
						String caption = core.getInternationalizedString(getContext(), enumValue.getCaptionKey());
						HashMap<String,Object> valueMap = new HashMap<String,Object>();
						valueMap.put(id, caption);
						optionList.add(valueMap);
					}
				}
				else if (paramType.getMetaPrimitive() != null) {


					for (IMetaEnumValue enumValue : paramType.getMetaPrimitive().getEnumValues()) {
						String id = enumValue.getIdentifier();
						String caption = core.getInternationalizedString(getContext(), enumValue.getI18NCaptionKey());
						HashMap<String,Object> valueMap = new HashMap<String,Object>();
						valueMap.put(id, caption);
						optionList.add(valueMap);
					}
				}
				paramMap.put("options", optionList);


				break;
			case Boolean:
				paramMap.put("type", PrimitiveType.Boolean.name());
				//always true/false
				ArrayList<Object> boolOptionList = new ArrayList<Object>();

				boolOptionList.add("true");
				boolOptionList.add("false");

				paramMap.put("options", boolOptionList);

				break;
			case Integer:
				paramMap.put("type", PrimitiveType.Integer.name());
				break;
			case Float:
				paramMap.put("type", PrimitiveType.Float.name());
				break;
			case Long:
			// AutoNumber is reported with the Long type name.
			case AutoNumber:
				paramMap.put("type", PrimitiveType.Long.name());
				break;
			}
		}
		return paramMap;
	}



	private void addInformation(Entity entity, Map<String, Object> report,
			boolean includeCount, long count) {

		// The information block is rebuilt on each call; count is the builder's row count.
		Map<String, Object> information = buildInformation(getContext(), entity);
		if (includeCount) {
			information.put("count", count);
		}
		report.put("information", information);
	}

	private void addSeriesDescriptives(Entity entity, Map<String, Object> report) {
		
		// Captions come from the ids of the non-expression fields, used as translation keys, so
		// there is one entry per non-expression field.
		List<String> captionKeys = ReportColumns.getColumnNames(entity);
		
		List<String> descriptives = new ArrayList<String>();
		
		for (String captionKey : captionKeys) {
			descriptives.add(core.getInternationalizedString(getContext(), captionKey));
		}
		
		report.put("series_descriptives", descriptives);
	}

	
	private void addSeriesData(Map<String, Object> report,
			ReportData data) {
		// series_data is always written; aggregate rows and interval descriptives are added only
		// when the builder set them.
		report.put("series_data", data.getSeriesData());

		if (data.getAggregateRows() != null) {
			report.put("aggregate_rows",data.getAggregateRows());
		}
		
		if (data.getIntervalDescriptives() != null) {		
			report.put("interval_descriptives",data.getIntervalDescriptives());
		}
	}


	private Map<String, Object> buildInformation(IContext networkContext,
			Entity domainEntity) {

		Map<String, Object> information = new LinkedHashMap<String, Object>();

		// The title is the raw name, while both axis labels are translated; a missing source value
		// becomes an empty string.
		information.put("title", (domainEntity.getName() != null) ? domainEntity.getName() : "");
		information.put("xaxis", (domainEntity.getCaption() != null) ? core.getInternationalizedString(networkContext, domainEntity.getCaption()) : "");
		information.put("yaxis", (domainEntity.getTableName() != null) ? core.getInternationalizedString(networkContext, domainEntity.getTableName()) : "");

		return information;

	}

}
