/*
 * Exports the rows of a grid to a CSV or XLS private file document for download. execute only
 * wraps the request in an ExportGridTask and hands it to the action manager under the client's
 * async id. The task picks an XPath-driven export, which first counts the rows, or an export of
 * explicitly selected object ids. Both paths check the row limit from the grid's export settings,
 * format each row with ValueFormatter, and write a header plus data rows: into a
 * LowMemoryOutputStream for CSV, paged per batch when driven by a query, or into an excel grid for
 * XLS. The task then flags the file for deletion after download, commits it and sends a download
 * feedback to the client.
 */
package com.dravivo;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.dravivo.core.CoreException;
import com.dravivo.core.action.user.RetrieveXPathAggregateSchemaAction;
import com.dravivo.core.action.user.RetrieveXPathSchemaRawAction;
import com.dravivo.core.actionmanagement.ActionManager;
import com.dravivo.core.actionmanagement.CoreAction;
import com.dravivo.core.component.ICore;
import com.dravivo.core.component.LocalComponent;
import com.dravivo.core.objectmanagement.DravivoIdentifier;
import com.dravivo.core.objectmanagement.SchemeManager;
import com.dravivo.core.util.LowMemoryOutputStream;
import com.dravivo.modelstorage.ProjectModelStore;
import com.dravivo.modules.exportmanager.ExportManagerModule;
import com.dravivo.modules.exportmanager.interfaces.excel.IExcelCell;
import com.dravivo.modules.exportmanager.interfaces.excel.IExcelCellStyle;
import com.dravivo.modules.exportmanager.interfaces.excel.IExcelColumn;
import com.dravivo.modules.exportmanager.interfaces.excel.IExcelGrid;
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataRow;
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataTable;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;
import com.dravivo.systemwideinterfaces.core.UserException;
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;
import com.dravivo.util.paths.AttributePath;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExportGridAction extends ClientAction
{
	private final ProjectModelStore modelStore;
	/**
	 * Ends every CSV line, including the separator line and the header.
	 */
	private static final String NEWLINE = "\n";
	private final int batchSize;
	private final RuntimeHost host;
	private final SchemeManager schemeManager;
	private final LocalComponent component;
	private final ICore core;
	private final ActionManager actionManager;
	
	public ExportGridAction(LocalComponent component, RuntimeHost host)
	{
		this.component = component;
		this.host = host;
		this.core = component.core();
		this.actionManager = component.actionManager();
		this.schemeManager = component.schemeManager();
		this.modelStore = component.projectStore();
		setActionName(ClientKeys.exportActionName());
		
		// The configured batch size is narrowed from long to int; it is the page size of each CSV
		// data query.
		batchSize = Long.valueOf(component.configuration().getCSVExportBatchSize()).intValue();
	}
	@Override
	public Map<String, Object> execute(JSONObject parameterObject) throws Exception
	{
		ExportGridTask task = new ExportGridTask(this.context(), parameterObject);
		
		// getLong throws a JSONException when the key is missing, so this action always needs an
		// async id.
		Long asyncID = parameterObject.getLong(ClientKeys.asyncId());
		actionManager.executeWithAsyncId(task, asyncID);
		
		// The empty map is returned at once; the file reaches the client through the feedback the
		// task adds.
		return Maps.newHashMap();
	}
	
	private IDravivoObject exportXPathResult(String xpath, UUID exportDefinitionID, UUID exportSettingsID, Map<String, String> inputParameters) throws Exception
	{
		// The schema holder found by the definition id is cast to a grid; the second id selects
		// one of its export configurations.
		GridNode definition = (GridNode) this.host.getSchemaHolder(exportDefinitionID);
		ExportConfig settings = definition.getExportConfig(exportSettingsID);
		
		// Get the number of rows first
		String xpathCount = "COUNT(" + xpath + ")";
		RetrieveXPathAggregateSchemaAction countAction = new RetrieveXPathAggregateSchemaAction(this.context(), xpathCount, definition.createSchema(), false);
		countAction.setParameters(inputParameters);
		if (this.core.getConfiguration().getClientQueryTimeout() != null) 
			countAction.setQueryExecutionTimeout(this.core.getConfiguration().getClientQueryTimeout());	
		
		// The count drives both the row limit check and the number of CSV batches.
		long numberOfRows = (long) countAction.execute();
		this.checkMaxRows(numberOfRows, settings.getMaxRows());		
		
		// Any format other than CSV is written as XLS.
		if (settings.getFormat() == ExportType.CSV) {
			return this.writeCsvFromQuery(definition, settings, numberOfRows, xpath, inputParameters);
		}
		return this.exportXlsFromQuery(definition, settings, xpath, inputParameters);
	}
	
	private IDravivoObject exportObjectList(List<IDravivoIdentifier> identifiers, UUID exportDefinitionID, UUID exportSettingsID) throws Exception
	{
		GridNode definition = (GridNode) this.host.getSchemaHolder(exportDefinitionID);
		ExportConfig settings = definition.getExportConfig(exportSettingsID);
		
		// The limit is checked on the number of requested ids before any object is retrieved.
		this.checkMaxRows(identifiers.size(), settings.getMaxRows());		

		List<IDravivoObject> objects = this.core.retrieveIdList(this.context(), identifiers);

		if (settings.getFormat() == ExportType.CSV) {
			return this.writeCsvFromObjects(definition, settings, objects);
		}
		return this.exportXlsFromObjects(definition, settings, objects);
	}
	
	private IDravivoObject writeCsvFromQuery(GridNode definition, ExportConfig settings, long numberOfRows, String xpath, Map<String, String> inputParameters) throws Exception
	{	
		LowMemoryOutputStream outputStream = new LowMemoryOutputStream();
		try {
			// UTF-8 byte order mark
			outputStream.write(new byte[] {(byte)0xEF, (byte)0xBB, (byte)0xBF});
			
			// The optional "sep=" line must sit after the byte order mark and before the header.
			if (settings.includeSeparatorLine()) {
				this.writeCsvSeparatorLine(settings.getSeparator(), outputStream);
			}			
			
			this.writeCsvHeader(definition, settings, outputStream);					
			
			// Pages through the rows by offset; for example, 2500 rows with a batch size of 1000
			// run queries at offsets 0, 1000 and 2000. A count of zero writes only the header.
			for (long offset = 0; offset < numberOfRows; offset += this.batchSize)
			{
				// The long offset is narrowed to int for the query.
				RetrieveXPathSchemaRawAction action = new RetrieveXPathSchemaRawAction(this.context(), xpath, false, false, definition.createSchema(), Long.valueOf(offset).intValue(), this.batchSize, inputParameters);
				
				action.getMetaInfo().put("pageName", definition.getName());
				if (this.core.getConfiguration().getClientQueryTimeout() != null) 
					action.setQueryExecutionTimeout(this.core.getConfiguration().getClientQueryTimeout());			
				
				IDataTable data = action.execute();
				
				if (!definition.hasEditableColumns()) {
					//data table contains the values as they need to be exported
					this.writeCsvRows(data.getRows(), definition, settings, outputStream);
				} else {
					//data table is to be formatted the same way the object is formatted elsewhere in the app
					List<IDravivoObject> objects = this.toDravivoObjects(data);
					this.writeCsvRows(objects, definition, settings, outputStream);
				}
			}
			
			InputStream inputStream = outputStream.getInputStream();
			
			// The file document is created and filled under the sudo context rather than the
			// user's context.
			IDravivoObject fileDocument = this.core.instantiate(this.context().getSudoContext(), "System.PrivateFileDocument");
			this.core.storeFileDocumentContent(this.context().getSudoContext(), fileDocument, "export_grid_" + UUID.randomUUID() + ".csv", inputStream);
			
			return fileDocument;
		}
		finally {
			// Closes the buffer whether storing succeeded or threw.
			outputStream.close();
		}
	}
	
	/**
	 * Same layout as the query variant, but all already retrieved objects are written in a single
	 * pass.
	 */
	private IDravivoObject writeCsvFromObjects(GridNode definition, ExportConfig settings, List<IDravivoObject> objects) throws Exception
	{
		LowMemoryOutputStream outputStream = new LowMemoryOutputStream();
		try {
			outputStream.write(new byte[] {(byte)0xEF, (byte)0xBB, (byte)0xBF});
			
			if (settings.includeSeparatorLine()) {
				this.writeCsvSeparatorLine(settings.getSeparator(), outputStream);
			}			
			
			this.writeCsvHeader(definition, settings, outputStream);			
			this.writeCsvRows(objects, definition, settings, outputStream);
			
			InputStream inputStream = outputStream.getInputStream();
			
			IDravivoObject fileDocument = this.core.instantiate(this.context().getSudoContext(), "System.PrivateFileDocument");
			this.core.storeFileDocumentContent(this.context().getSudoContext(), fileDocument, "export_grid_" + UUID.randomUUID() + ".csv", inputStream);
			
			return fileDocument;
		}
		finally {
			outputStream.close();
		}
	}
	
	private void writeCsvSeparatorLine(String separator, LowMemoryOutputStream outputStream) throws UnsupportedEncodingException, IOException
	{
		// For example, a separator of ";" writes the line sep=; followed by a newline.
		String separatorLine = "sep=" + separator + NEWLINE;
		outputStream.write(separatorLine.getBytes("UTF-8"));
	}
	
	private void writeCsvHeader(GridNode definition, ExportConfig settings, LowMemoryOutputStream outputStream) throws UnsupportedEncodingException, IOException
	{
		List<String> header = Lists.newArrayList();
		
		for (ColumnSpec column : definition.toColumnSpecList())
		{
			String caption = core.getInternationalizedString(this.context(), column.getCaption());
			
			// Each caption is translated, its quotes doubled and the result wrapped in quotes; He
			// said "hi" becomes "He said ""hi""".
			header.add("\"" + caption.replaceAll("\"", "\"\"") + "\"");
		}
		
		outputStream.write((Joiner.on(settings.getSeparator()).join(header) + NEWLINE).getBytes("UTF-8"));
	}
	
	
	private void writeCsvRows(List<? extends Object> rows, GridNode definition, ExportConfig settings, LowMemoryOutputStream outputStream) throws UnsupportedEncodingException, IOException
	{
		// A new formatter is built on every call, so once per batch on the query path.
		ValueFormatter formatter = new ValueFormatter(this.context(), this.core, this.modelStore, settings);
		for (Object row : rows)
		{
			List<String> values = Lists.newArrayList();
			
			// Passes false as the friendly-format flag, so CSV output does not depend on the
			// isFormatFriendly setting that XLS uses.
			List<FormattedValue> formattedRow = formatter.formatRow(definition, row, settings.getFormatSettings(), false);			
			
			for (FormattedValue value : formattedRow)
			{
				String text = value.getText();
				// A null text becomes an empty quoted field, so every field is quoted and the
				// column count stays fixed.
				if(text == null) {
					text = "";
				} else {
					text = text.replaceAll("\"", "\"\"");
				}
				
				values.add("\"" + text + "\"");
			}
			
			outputStream.write((Joiner.on(settings.getSeparator()).join(values) + NEWLINE).getBytes("UTF-8"));
		}
	}
	
	private IDravivoObject exportXlsFromQuery(GridNode definition, ExportConfig settings, String xpath, Map<String, String> inputParameters) throws Exception
	{
		IExcelGrid excelGrid = ExportManagerModule.createExcelGrid();
		this.writeExcelHeader(definition, excelGrid);
		
		// A single query fetches all rows at once, unlike the paged CSV path; the row limit was
		// checked before this call.
		RetrieveXPathSchemaRawAction action = new RetrieveXPathSchemaRawAction(this.context(), xpath, false, false, definition.createSchema(), 0, 0, inputParameters);
		
		action.getMetaInfo().put("pageName", definition.getName());
		if (this.core.getConfiguration().getClientQueryTimeout() != null) 
			action.setQueryExecutionTimeout(this.core.getConfiguration().getClientQueryTimeout());			
		
		IDataTable data = action.execute();
		
		if (!definition.hasEditableColumns()) {
			//data table contains the values as they need to be exported
			this.writeExcelRows(data.getRows(), definition, settings, excelGrid);
		} else {
			//data table is to be formatted the same way the object is formatted elsewhere in the app
			List<IDravivoObject> objects = this.toDravivoObjects(data);
			this.writeExcelRows(objects, definition, settings, excelGrid);
		}

		// generateXLS fills a newly instantiated private file document, named with a random UUID,
		// under the sudo context.
		return ExportManagerModule.generateXLS(this.context().getSudoContext(), this.core.instantiate(this.context().getSudoContext(), "System.PrivateFileDocument"), "export_grid_" + UUID.randomUUID() + ".xls", excelGrid);
	}	
	
	private IDravivoObject exportXlsFromObjects(GridNode definition, ExportConfig settings, List<IDravivoObject> objects) throws Exception
	{
		IExcelGrid excelGrid = ExportManagerModule.createExcelGrid();
		this.writeExcelHeader(definition, excelGrid);
		this.writeExcelRows(objects, definition, settings, excelGrid);
		
		return ExportManagerModule.generateXLS(this.context().getSudoContext(), this.core.instantiate(this.context().getSudoContext(), "System.PrivateFileDocument"), "export_grid_" + UUID.randomUUID() + ".xls", excelGrid);
	}
	
	private void writeExcelHeader(GridNode definition, IExcelGrid excelGrid)
	{		
		int columnIndex = 0;
		
		for (ColumnSpec column : definition.toColumnSpecList())
		{
			String caption = column.getCaption();
			// A column without a caption gets no header cell but still advances the index, keeping
			// header positions aligned with the data columns, which writeExcelRows addresses by
			// list position.
			if(caption == null) {
				columnIndex++;
				continue;
			}
			
			IExcelColumn excelColumn = excelGrid.getColumn(columnIndex);
			excelColumn.setAutoSizeColumn(true);
			IExcelCell cell = excelColumn.getCell(0);
			cell.setContent(this.core.getInternationalizedString(this.context(), caption));
			cell.setCellType(IExcelCell.CellType.STRING);
			
			IExcelCellStyle cellStyle = cell.getStyle();
			cellStyle.setTextDecoration(true, false, false, false);
			cell.setStyle(cellStyle);
			
			columnIndex++;
		}
	}
	
	private void writeExcelRows(List<? extends Object> rows, GridNode definition, ExportConfig settings, IExcelGrid excelGrid)
	{
		// Data starts at row 1 because row 0 holds the header.
		int rowIndex = 1;

		ValueFormatter formatter = new ValueFormatter(this.context(), this.core, this.modelStore, settings);
		boolean formatFriendly = settings.isFormatFriendly();
		
		for (Object row : rows)
		{
			List<FormattedValue> formattedRow = formatter.formatRow(definition, row, settings.getFormatSettings(), formatFriendly);
			
			List<ColumnSpec> columns = definition.toColumnSpecList();
			for (int columnIndex = 0; columnIndex < columns.size(); columnIndex++)
			{
				ColumnSpec column = columns.get(columnIndex);
				
				int decimals = definition.toColumnSpecList().get(columnIndex).getDecimalPrecision();
				
				// The formatted row is read by column position, so the formatter must return one
				// value per column in the same order.
				this.writeExcelCell(excelGrid, rowIndex, columnIndex, column.getAttributePath(), decimals, formattedRow.get(columnIndex), formatFriendly);
			}
			rowIndex++;
		}
	}
	
	private void writeExcelCell(IExcelGrid grid, int rowIndex, int columnIndex, AttributePath attributePath, int decimals, FormattedValue value, boolean formatFriendly)
	{

		IExcelColumn column = grid.getColumn(columnIndex);
		IExcelCell cell = column.getCell(rowIndex);
		
		IExcelCell.CellType cellType = this.getExcelCellType(attributePath.getMetaPrimitive(this.core), formatFriendly);
		if(cellType != null)
			cell.setCellType(cellType);
		
		// Decimal columns get a column-wide number format built from the column's precision,
		// reapplied for each row written.
		if (attributePath.getMetaPrimitive(this.core).isDecimal())
		{			
			IExcelCellStyle style = column.getStyle();
			style.setDataFormat(this.getDecimalFormat(decimals));
			column.setStyle(style);
		}
		
		cell.setContent(value.getText());
		// A date value is cast to DateFormattedValue so that its own format is applied to the
		// cell.
		if (value.isDateValue()) {
			cell.setDateFormat(((DateFormattedValue)value).getFormat());
		}
	}
	
	/*
	 * If returns null than it is recommendable to keep it as "GENERAL"
	 */
	private IExcelCell.CellType getExcelCellType(IMetaPrimitive metaPrimitive, boolean formatFriendly)
	{
		if (metaPrimitive == null) 
			return null;
		
		IExcelCell.CellType cellType = null;
		
		IMetaPrimitive.PrimitiveType primitiveType = metaPrimitive.getType();
		
		// Numeric and AutoNumber attributes become numeric cells, DateTime becomes a date cell
		// only when friendly formatting is on, Boolean becomes a boolean cell, and every other
		// type is left null.
		if (metaPrimitive.isNumeric() || primitiveType == IMetaPrimitive.PrimitiveType.AutoNumber) 
		{
			cellType = IExcelCell.CellType.NUMERIC;
		}
		else if (primitiveType == IMetaPrimitive.PrimitiveType.DateTime && formatFriendly) 
		{
			cellType = IExcelCell.CellType.DATE;
		}
		else if (primitiveType == IMetaPrimitive.PrimitiveType.Boolean) 
		{
			cellType = IExcelCell.CellType.BOOLEAN;
		}
		return cellType;
	}	
	
	
	private String getDecimalFormat(int decimals)
	{
		// Appends one zero per decimal; 2 gives "#,##0.00", and 0 gives "#,##0." with the trailing
		// dot.
		String format = "#,##0.";
		for (int i = 0; i < decimals; i++)
			format +=  "0";
		return format;
	}
	
	private List<IDravivoObject> toDravivoObjects(IDataTable data) throws CoreException {
		List<IDravivoObject> objects = Lists.newArrayList();
		
		for(IDataRow row : data) {
			objects.add(schemeManager.getInstance(this.context(), row));
		}
		
		return objects;
	}
	
	private void checkMaxRows(long currentRows, long maxRows) throws UserException
	{
		// The limit is inclusive: with a maximum of 1000, exactly 1000 rows pass and 1001 throw.
		if(currentRows <= maxRows)
			return;
		
		// The message comes from a mapped system text, with maxRows passed as its second format
		// argument.
		String key = this.modelStore.getSystemTextKeyMapping().get("dravivo.platform.export_max_rows_exceeded");
		String caption = this.core.getInternationalizedString(this.context(), key, new Object[] {null, maxRows});
		
		throw new UserException(UserException.ExceptionCategory.Custom, caption);
	}
	
	/**
	 * Core action that runs the whole export from the request parameters it holds; the outer
	 * action's execute schedules it under the async id.
	 */
	class ExportGridTask extends CoreAction<Map<String, IDravivoObject>>
	{
		private final JSONObject params;
		
		public ExportGridTask(IContext context, JSONObject params) {
			super(context);
			this.params = params;
		}
		
		public Map<String, IDravivoObject> runExport() throws Exception {			
			// Both ids are required strings in UUID form; a missing key or a malformed value
			// throws before any query runs.
			String exportDefinitionIDString = params.getString(ClientKeys.sourceId());
			String exportSettingsIDString = params.getString(ClientKeys.settingsId());		
			
			UUID exportDefinitionID = UUID.fromString(exportDefinitionIDString);
			UUID exportSettingsID = UUID.fromString(exportSettingsIDString);
			
			IDravivoObject result;
			// A present xpath key selects the query path; otherwise a guids array is required.
			if (params.has(ClientKeys.xpath())) {
				String xpath = params.getString(ClientKeys.xpath());				
				Map<String,String> contextMap = ImageUtil.extractContext(xpath);
				JSONArray variableArray = params.getJSONArray(ClientKeys.variables());
				Map<String, String> inputParameters = ImageUtil.toParameterMap(core, contextMap, variableArray);
				result = ExportGridAction.this.exportXPathResult(xpath, exportDefinitionID, exportSettingsID, inputParameters);
			} else {
				JSONArray selectedObjectJSONArray = params.getJSONArray(ClientKeys.guids());
				
				List<String> selectedObjectsStringArray = ImageUtil.toStringList(selectedObjectJSONArray);
				
				List<IDravivoIdentifier> selectedObjectIdentifiers = toIdentifiers(selectedObjectsStringArray);
				
				result = ExportGridAction.this.exportObjectList(selectedObjectIdentifiers, exportDefinitionID, exportSettingsID);
			}
			
			// The flag is set and the document committed under the sudo context before the
			// feedback is added, so the download refers to a stored document.
			result.setValue(this.getContext().getSudoContext(), "DeleteAfterDownload", true);
			ExportGridAction.this.core.commit(this.getContext().getSudoContext(), result);
			
			DownloadFileFeedback feedback = new DownloadFileFeedback(this.getContext(), result, false);
			getContext().addFeedback(feedback);
			
			// The same document is also returned under the result key.
			return ImmutableMap.of(ClientKeys.result(), result);		
		}
		
		private List<IDravivoIdentifier> toIdentifiers(List<? extends Object> ids)
		{
			List<IDravivoIdentifier> identifiers = Lists.newArrayList();
			
			// The list is cast unchecked to strings, each turned into an identifier.
			for (String id : (List<String>)ids)
			{
				identifiers.add(ExportGridAction.this.core.createDravivoIdentifier(id));
			}
			
			return identifiers;
		}
		@Override
		public Map<String, IDravivoObject> execute() throws Exception {
			// Entry point called by the action manager; it delegates to runExport.
			return runExport();
		}
	}
}
