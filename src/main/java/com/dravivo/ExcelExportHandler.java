/*
 * Exports a report to an .xls file document. It builds the full report data, lays out each visible
 * field as a spreadsheet column and returns the generated document under "mxobject".
 * createExportDocument first pairs every field with its value list. Then, for each visible field,
 * createColumn picks a cell type, setColumnHeader writes row 0 and fillColumn writes formatted
 * values from row 1 down. createFormatter picks a formatter for each column from the series type
 * info, using the same type split as the chart handler.
 */
package com.dravivo;

import com.dravivo.core.CoreException;
import com.dravivo.core.component.ICore;
import com.dravivo.logging.ILogManager;
import com.dravivo.modules.exportmanager.ExportManagerModule;
import com.dravivo.modules.exportmanager.interfaces.excel.IExcelCell;
import com.dravivo.modules.exportmanager.interfaces.excel.IExcelCell.CellType;
import com.dravivo.modules.exportmanager.interfaces.excel.IExcelCellStyle;
import com.dravivo.modules.exportmanager.interfaces.excel.IExcelColumn;
import com.dravivo.modules.exportmanager.interfaces.excel.IExcelGrid;
import com.dravivo.systemwideinterfaces.DravivoRuntimeException;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class ExcelExportHandler extends ClientAction {

	private final ReportDefinitionLoader reportManager;
	private final ICore core;
	private final ILogManager logManager;

	public ExcelExportHandler(ReportDefinitionLoader reportManager, ILogManager logManager) {
		this.logManager = logManager;
		setActionKey(ClientKeys.excelExport());
		this.reportManager = reportManager;
		this.core = reportManager.getComponent().core();
	}

	@Override
	public Map<String, Object> execute(JSONObject params)
			throws Exception {
		String reportId = params.getString("reportid");
		UUID reportUUID = UUID.fromString(reportId);
		Entity entity = reportManager.getReport(reportUUID);
		
		JSONObject jsonParams = params.getJSONObject("params");

		Map<String, Object> reportParams = ImageUtil.jsonToMap(jsonParams);

		// Data is requested from offset 0 with a limit of 65535 rows.
		ReportData data = ReportDataBuilder.build(
				getContext(), 
				core, 
				entity, 
				reportParams, 
				0, 
				65535, 
				logManager);
		
		// A row count above 65535 stops the export with an exception before any document is
		// created.
		if (data.getRowCount() > 65535L) {
			
			throw new DravivoRuntimeException("Cannot generate Excel grid as it has " + data.getRowCount()
					+ " rows which is more than the allowed 65535");
			
		}
		
		IDravivoObject document = createExportDocument(getContext(), entity,
				reportId, data);

		// Marks the file to be deleted after download when the entity has that attribute; if it
		// does not, the document is still returned.
		try {
			document.setValue(getContext(), "DeleteAfterDownload", true);
		} catch (IllegalArgumentException e) {
			// attribute does not exist or wrong type
		}

		Map<String, Object> retVal = new LinkedHashMap<String, Object>();
		retVal.put("mxobject", document);

		return retVal;

	}

	private IDravivoObject createExportDocument(IContext context, Entity entity,
			String reportId, ReportData reportData) throws CoreException {

		List<List<? extends Object>> seriesData = reportData.getSeriesData();

		IExcelGrid excelGrid = ExportManagerModule.createExcelGrid();

		List<ReportField> fields = entity.getParameters();

		List<ParameterType> seriesInfo = reportData.getSeriesInfo();

		// One value list per field: an expression field (a chart's x axis) has the interval labels,
		// which seriesData leaves out.
		List<List<? extends Object>> fieldData = new ArrayList<List<? extends Object>>();
		// One series is taken per non-expression field, in field order, so seriesData must hold at
		// least that many lists; otherwise next() throws NoSuchElementException.
		Iterator<List<? extends Object>> series = seriesData.iterator();
		for (ReportField field : fields) {
			fieldData.add(field.isExpression() ? reportData.getIntervalDescriptives() : series.next());
		}
		
		// Hidden fields get no column but keep their place in fieldData, so the column index and
		// the data index can differ. Example: with fields A (hidden), B and C, B becomes column 0
		// from fieldData[1] and C becomes column 1 from fieldData[2].
		int visibleFieldIndex = 0;
		for (int fieldIndex = 0; fieldIndex < fields.size(); fieldIndex++) {

			ReportField field = fields.get(fieldIndex);

			if (field.isVisible()) {

				IExcelColumn excelColumn = createColumn(excelGrid,
						visibleFieldIndex, fieldIndex, fieldData);

				setColumnHeader(context, excelColumn, field);

				fillColumn(context, excelColumn, fieldData, seriesInfo,
						fieldIndex);

				visibleFieldIndex++;
			}
		}

		// The grid is written into a new System.FileDocument named report_export_, then the report
		// id, then .xls.
		return ExportManagerModule.generateXLS(context, core.instantiate(getContext(),
				"System.FileDocument"), "report_export_"
				+ reportId + ".xls", excelGrid);

	}

	
	/**
	 * Takes the column at the visible position and marks it numeric only when resolveCellType
	 * finds a number; otherwise the column keeps the grid's own type.
	 */
	private IExcelColumn createColumn(IExcelGrid excelGrid,
			int visibleFieldIndex, int fieldIndex,
			List<List<? extends Object>> seriesData) {

		IExcelColumn excelColumn = excelGrid.getColumn(visibleFieldIndex);

		CellType cellType = resolveCellType(fieldIndex, seriesData);

		if (cellType != null) {
			excelColumn.setCellType(cellType);
		}

		excelColumn.setAutoSizeColumn(true);

		return excelColumn;
	}


	private void setColumnHeader(IContext context, IExcelColumn excelColumn,
			ReportField field) {

		// The field id is also the translation key for the header text, the same key the chart
		// uses for its series captions.
		String i18nKey = String.valueOf(field.getId());
		String columnHeader = core.getInternationalizedString(context, i18nKey);

		// Cell 0 is the header, which is why fillColumn starts at row 1.
		IExcelCell headerCell = excelColumn.getCell(0);
		headerCell.setContent(columnHeader);

		IExcelCellStyle style = headerCell.getStyle();
		style.setTextDecoration(true, false, false, false);
		headerCell.setStyle(style);

	}


	private void fillColumn(IContext context, IExcelColumn excelColumn,
			List<List<? extends Object>> seriesData,
			List<ParameterType> seriesInfo, int fieldIndex) {

		ValueFormatter2 formatter;

		// Without series info every column uses plain text; with it, seriesInfo is read by field
		// position, expression fields included.
		if (seriesInfo != null) {
			formatter = createFormatter(context, seriesInfo.get(fieldIndex));
		} else {
			formatter = new PlainFormatter(context);
		}

		int rowN = 1;
		List<? extends Object> rowList = seriesData.get(fieldIndex);

		Iterator<? extends Object> rowListIt = rowList.iterator();
		while (rowListIt.hasNext()) {

			Object rowData = rowListIt.next();

			// Null values give null content, not the text "null", since each formatter chosen here
			// returns null for null.
			String content = formatter.format(rowData);

			excelColumn.getCell(rowN).setContent(content);
			rowN++;
		}
	}

	/**
	 * Only the first non-null value decides: a Number makes the column NUMERIC, while any other
	 * value, or an empty or all-null list, gives null. Example: [null, 3, "x"] gives NUMERIC.
	 */
	private CellType resolveCellType(int fieldIndex,
			List<List<? extends Object>> seriesData) {

		CellType cellType = null;

		// A field index past the end of the data leaves the type unset.
		if (seriesData.size() > fieldIndex) {

			List<? extends Object> rowList = seriesData.get(fieldIndex);
			Iterator<? extends Object> rowListIt = rowList.iterator();

			while (rowListIt.hasNext()) {

				Object rowData = rowListIt.next();

				if (rowData != null) {

					if (rowData instanceof Number) {
						cellType = CellType.NUMERIC;
					}
					break;
				}
			}
		}

		return cellType;
	}

	/**
	 * Date columns with month-name or weekday-name formats use that pattern, and other date
	 * columns use the locale's short date. Enums prefer the report's own list over the metadata
	 * one. Booleans get translated captions. Any other or missing type falls back to plain text.
	 */
	private ValueFormatter2 createFormatter(IContext context,
			ParameterType paramType) {

		ValueFormatter2 formatter;

		if (paramType != null && paramType.getType() != null) {

			switch (paramType.getType()) {
			case DateTime:

				if (paramType.getDateFormat() != null) {

					String formatStr = null;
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
						formatter = new DateValueFormatter(context, formatStr);
					} else {
						formatter = new DateValueFormatter(context);
					}
				} else {
					formatter = new DateValueFormatter(context);
				}

				break;
			case Enum:
				if (paramType.getEnumValues() != null) {
					formatter = new EnumFormatter(core, context,
							paramType.getEnumValues());
				} else if (paramType.getMetaPrimitive() != null) {
					formatter = new EnumFormatter(core, context,
							paramType.getMetaPrimitive());
				} else {
					formatter = new PlainFormatter(context);
				}

				break;
			case Boolean:
				// The component is passed so the formatter can reach the system text key mapping.
				formatter = new BooleanTextFormatter(reportManager.getComponent(), core, context);
				break;
			default:
				formatter = new PlainFormatter(context);
				break;
			}
		} else // no param type info
		{
			formatter = new PlainFormatter(context);
		}

		return formatter;
	}

}
