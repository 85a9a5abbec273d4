/*
 * Builds an .xls workbook with Apache POI, one sheet per grid, writing each column's default
 * style, cells, size and width, then stores the bytes as the content of a file document.
 * exportOqlTables runs each OQL query, turns its result into a grid with a header in row 0 and
 * data from row 1, and hands all grids to exportGrids. Grids and styles must be the ExcelGrid and
 * ExcelStyle implementations, since they are cast to them.
 */
package com.dravivo;

import com.dravivo.core.CoreException;
import com.dravivo.core.component.LocalComponent;
import com.dravivo.core.util.LowMemoryOutputStream;
import com.dravivo.modules.exportmanager.interfaces.excel.IExcelCell;
import com.dravivo.modules.exportmanager.interfaces.excel.IExcelCellStyle;
import com.dravivo.modules.exportmanager.interfaces.excel.IExcelGrid;
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataColumnSchema;
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataRow;
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataTable;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ExcelExporter {
	
	/**
	 * The file object is checked before any workbook is built, so a null or non-file-document
	 * object fails with CoreException and nothing is written.
	 */
	public static IDravivoObject exportGrids(LocalComponent component, IContext context, IDravivoObject fileObject, String fileName, List<IExcelGrid> grids) throws CoreException{
		checkFileObject(fileObject);

		HSSFWorkbook workbook = new HSSFWorkbook();
		for(IExcelGrid iGrid : grids){
			HSSFSheet sheet;
			if(iGrid.getName() == null){
				sheet = workbook.createSheet();
			}
			else {
				sheet = workbook.createSheet(iGrid.getName());
			}
			
			HSSFCellStyle defaultStyle;
			if(iGrid.getDefaultStyle() != null){
				defaultStyle = ((ExcelStyle) iGrid.getDefaultStyle()).toPoiStyle(workbook);
			}
			else {
				defaultStyle = workbook.createCellStyle();
			}
			
			ExcelGrid grid = (ExcelGrid) iGrid;
			
			for(ExcelColumn column : grid.getColumns()){
				writeColumn(column, workbook, sheet, defaultStyle);
			}
		}
		
		storeWorkbook(workbook, component, context, fileObject, fileName);

		return fileObject;
	}

	private static void checkFileObject(IDravivoObject fileObject) throws CoreException {
		if(fileObject == null){
			throw new CoreException("File object should not be null");
		}
		if(!fileObject.getMetaObject().isFileDocument()){
			throw new CoreException("The file object should be a subclass of System.FileDocument");
		}
	}
	
	
	
	public static IDravivoObject exportOqlTables(LocalComponent component, IContext context, IDravivoObject outputObject, String fileName, List<String> oqlQueries, boolean autoSizeColumns, List<String> columnHeaders) throws CoreException{
		List<IExcelGrid> gridList = new ArrayList<IExcelGrid>();
		
		for(String oqlQuery : oqlQueries){
			IDataTable dataTable = component.core().retrieveOQLDataTable(context, oqlQuery);
			ExcelGrid grid = new ExcelGrid();
			
			int colIndex = 0;
			for(IDataColumnSchema column : dataTable.getSchema().getColumnSchemas()){
				ExcelColumn excelColumn = grid.getColumn(colIndex);
				if(autoSizeColumns){
					excelColumn.setAutoSizeColumn(true);
				}
				
				ExcelCellImpl headerCell = excelColumn.getCell(0);
				// Headers come from columnHeaders by position, falling back to schema names: three
				// columns and two headers give the third column its schema name.
				if(columnHeaders == null || colIndex >= columnHeaders.size()){
					headerCell.setContent(column.getName());
				}
				else {
					headerCell.setContent(columnHeaders.get(colIndex));
				}
				IExcelCellStyle headerStyle = headerCell.getStyle();
				headerStyle.setTextDecoration(true, false, false, false);
				// Passing the style back through setStyle clears the default flag, without which
				// writeCell would not apply it.
				headerCell.setStyle(headerStyle);
				
				colIndex++;
			}
			
			// Data rows start below the header row
			int rowIndex = 1;
			for(IDataRow row : dataTable.getRows()){
				int colCount = row.getSchema().getColumnCount();
				for(int i = 0; i < colCount; i++){
					// The cast selects String.valueOf(Object), so null values become the text
					// "null".
					grid.getColumn(i).getCell(rowIndex).setContent(String.valueOf((Object) row.getValue(context, i)));
				}
				rowIndex++;
			}
			gridList.add(grid);			
		}
	
		return exportGrids(component, context, outputObject, fileName, gridList);
	}
	
	

	
	private static void writeColumn(ExcelColumn column, HSSFWorkbook workbook, HSSFSheet sheet, HSSFCellStyle defaultStyle) {
		HSSFCellStyle colStyle;
		if(column.isDefaultStyle()){
			colStyle = defaultStyle;
		}
		else {
			colStyle = ((ExcelStyle) column.getStyle()).toPoiStyle(workbook);
		}
		sheet.setDefaultColumnStyle(column.getIndex(), colStyle);
		
		for(ExcelCellImpl cell : column.getCells()){
			writeCell(cell, column.getCellType(), workbook, sheet);
		}
		
		// Auto-sizing runs after the cells are written so it measures their content; a positive
		// width set afterwards overrides it.
		if(column.isAutoSize()){
			sheet.autoSizeColumn(column.getIndex());
		}
		
		short width = column.getWidth();
		if(width > 0){
			sheet.setColumnWidth(column.getIndex(), width);
		}
	}
	
	// The column's cell type, when set, takes precedence over the cell's own type.
	private static void writeCell(ExcelCellImpl cell, IExcelCell.CellType columnCellType, HSSFWorkbook workbook, HSSFSheet sheet){
		HSSFCellStyle cellStyle = ((ExcelStyle) cell.getStyle()).toPoiStyle(workbook);
		
		HSSFRow hssfRow = sheet.getRow(cell.getRow());
		// Rows are created on demand at 12.75 points; cells only ever raise that height.
		if (hssfRow == null) {
			hssfRow = sheet.createRow(cell.getRow());
			hssfRow.setHeightInPoints(12.75f);
		}
		HSSFCell hssfCell = hssfRow.getCell(cell.getColumn());
		if (hssfCell == null) {
			hssfCell = hssfRow.createCell(cell.getColumn());
		}
		
		if(cell.getContent() != null){
			IExcelCell.CellType cellType;
			// A column cell type overrides the cell's own type.
			if(columnCellType == null){
				cellType = cell.getCellType();
			}
			else {
				cellType = columnCellType;
			}
			
			switch (cellType) {
				case STRING:
					hssfCell.setCellType(HSSFCell.CELL_TYPE_STRING);
					hssfCell.setCellValue(new HSSFRichTextString(cell.getContent()));
					break;
				case NUMERIC:
					hssfCell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
					try {
						// Content that does not parse as a double is written as text instead.
						hssfCell.setCellValue(Double.parseDouble(cell.getContent()));
					}
					catch (NumberFormatException e) {
						hssfCell.setCellValue(new HSSFRichTextString(cell.getContent()));
					}
					break;
				case BOOLEAN:
					hssfCell.setCellType(HSSFCell.CELL_TYPE_STRING);
					hssfCell.setCellValue(new HSSFRichTextString(cell.getContent()));
					break;
				case DATE:
					hssfCell.setCellType(HSSFCell.CELL_TYPE_NUMERIC);
					// Date cells get the date-formatted style even when the cell uses the default
					// style; its look is shared with the other date cells of that style.
					cellStyle = ((ExcelStyle) cell.getStyle()).withDataFormat("m/d/yy").toPoiStyle(workbook);
					hssfCell.setCellStyle(cellStyle);
					// The content is read back with the format it was written in, so the cell holds
					// that date as the time zone of the format shows it. Other text stays text.
					Calendar date = null;
					if (cell.getDateFormat() != null) {
						try {
							date = Calendar.getInstance(cell.getDateFormat().getTimeZone());
							date.setTime(cell.getDateFormat().parse(cell.getContent()));
						}
						catch (ParseException e) {
							date = null;
						}
					}
					if (date != null) {
						hssfCell.setCellValue(date);
					} else {
						hssfCell.setCellValue(new HSSFRichTextString(cell.getContent()));
					}
					break;
			}
		}
		
		// For date cells cellStyle already holds the date-formatted style, so a custom style keeps
		// that format.
		if(!cell.isDefaultStyle()){
			hssfCell.setCellStyle(cellStyle);
		}
		
		// Row height only grows: a row at 12.75 with cells of heights 20 then 15 ends at 20.
		float cellHeight = cell.getHeight();
		if (hssfRow.getHeightInPoints() < cellHeight) {
			hssfRow.setHeightInPoints(cellHeight);
		}
	}
	
	/**
	 * The workbook is written to a stream built on the configured temp path, and its input stream
	 * is fetched before closing; an IOException becomes a CoreException.
	 */
	private static void storeWorkbook(HSSFWorkbook workbook, LocalComponent component, IContext context, IDravivoObject fileObject, String fileName) throws CoreException{
		LowMemoryOutputStream out;
		try {
			out = new LowMemoryOutputStream(component.configuration().getTempPath());
			workbook.write(out);
			final InputStream data = out.getInputStream();
			out.close();
			component.core().storeFileDocumentContent(context, fileObject, fileName, data);
		}
		catch (IOException e) {
			throw new CoreException(e);
		}
	}
}
