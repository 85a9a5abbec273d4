package com.dravivo

import com.dravivo.modules.exportmanager.interfaces.excel.{IExcelCell, IExcelCellStyle, IExcelColumn}

/** A column of an Excel grid: its cells by row (made on first use), type, style, width and whether to autosize it. */
class ExcelColumn(index: Int) extends IExcelColumn {
  private val cells = new java.util.TreeMap[Integer, ExcelCellImpl]()
  private var cellType: IExcelCell.CellType = _
  private var autoSize = false
  private var style: IExcelCellStyle = _
  private var defaultStyle = true
  private var width: Short = 0

  def getIndex: Int = index

  override def getCell(row: Int): ExcelCellImpl = cells.computeIfAbsent(row, _ => new ExcelCellImpl(row, index, null))

  /** The cells in row order. */
  def getCells: java.lang.Iterable[ExcelCellImpl] = cells.values

  /** The type of all cells of the column; null lets each cell keep its own. */
  def getCellType: IExcelCell.CellType = cellType

  override def setCellType(cellType: IExcelCell.CellType): Unit = this.cellType = cellType

  def isAutoSize: Boolean = autoSize

  override def setAutoSizeColumn(autoSize: Boolean): Unit = this.autoSize = autoSize

  override def getStyle: IExcelCellStyle = {
    if (style == null) style = new ExcelStyle
    style
  }

  /** Only a style set here is written; until then the column has the grid's default style. */
  override def setStyle(style: IExcelCellStyle): Unit = {
    this.style = style
    defaultStyle = false
  }

  def isDefaultStyle: Boolean = defaultStyle

  /** The width in 1/256 of a character; 0 keeps the sheet's (or autosized) width. */
  def getWidth: Short = width

  def setWidth(width: Short): Unit = this.width = width
}
