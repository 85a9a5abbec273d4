package com.dravivo

import com.dravivo.modules.exportmanager.interfaces.excel.{IExcelCellStyle, IExcelGrid}

/** One sheet of an Excel export: its name (null: a default name), default style and columns (made on first use). */
class ExcelGrid extends IExcelGrid {
  private val columns = new java.util.TreeMap[Integer, ExcelColumn]()
  private var name: String = _
  private var defaultStyle: IExcelCellStyle = _

  override def getName: String = name

  def setName(name: String): Unit = this.name = name

  override def getDefaultStyle: IExcelCellStyle = defaultStyle

  def setDefaultStyle(style: IExcelCellStyle): Unit = defaultStyle = style

  override def getColumn(index: Int): ExcelColumn = columns.computeIfAbsent(index, _ => new ExcelColumn(index))

  /** The columns in index order. */
  def getColumns: java.lang.Iterable[ExcelColumn] = columns.values
}
