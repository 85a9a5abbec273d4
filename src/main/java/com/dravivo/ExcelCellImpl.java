/*
 * Holds one spreadsheet cell for the exporter: row, column, text content, cell type, style, date
 * format and height. A new cell is text-typed and counts as default-styled until setStyle is
 * called.
 */
package com.dravivo;

import com.dravivo.modules.exportmanager.interfaces.excel.IExcelCell;
import com.dravivo.modules.exportmanager.interfaces.excel.IExcelCellStyle;

import java.text.DateFormat;

public class ExcelCellImpl implements IExcelCell{
	private int row;
	private int column;
	private float height;
	private String content;
	private boolean defaultStyle;
	private CellType cellType;
	private IExcelCellStyle style;
	private DateFormat dateFormat;
	
	
	public ExcelCellImpl(int row, int column, String content) {
		super();
		this.row = row;
		this.column = column;
		this.content = content;
		this.defaultStyle = true;
		this.cellType = CellType.STRING;
	}


	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}
	
	/**
	 * Creates a style on first call without clearing the default flag; ExcelExporter applies
	 * non-date cell styles only when that flag is off, so edits show only after setStyle.
	 */
	public IExcelCellStyle getStyle() {
		if(this.style == null){
			this.style = new ExcelStyle();
		}
		return style;
	}
	
	public void setStyle(IExcelCellStyle style) {
		this.style = style;
		this.defaultStyle = false;
	}	

	public String getContent() {
		return content;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public boolean isDefaultStyle() {
		return defaultStyle;
	}

	public void setDefaultStyle(boolean defaultStyle) {
		this.defaultStyle = defaultStyle;
	}

	public CellType getCellType() {
		return cellType;
	}
	
	public void setCellType(CellType cellType) {
		this.cellType = cellType;
	}

	/**
	 * The format the content of a date cell is written in, so it can be read back as a date.
	 */
	public DateFormat getDateFormat() {
		return dateFormat;
	}

	public void setDateFormat(DateFormat dateFormat) {
		this.dateFormat = dateFormat;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}
}
