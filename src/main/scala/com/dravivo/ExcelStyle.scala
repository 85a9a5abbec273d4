package com.dravivo

import com.dravivo.modules.exportmanager.interfaces.excel.IExcelCellStyle
import org.apache.poi.hssf.usermodel.{HSSFCellStyle, HSSFWorkbook}
import org.apache.poi.ss.usermodel.Font

import scala.collection.mutable

/** The look of a cell or column of an Excel export. Styles that look the same share one POI style in a workbook. */
class ExcelStyle extends IExcelCellStyle {
  private var bold = false
  private var italic = false
  private var underline = false
  private var strikeout = false
  private var dataFormat: String = _

  override def setTextDecoration(bold: Boolean, italic: Boolean, underline: Boolean, strikeout: Boolean): Unit = {
    this.bold = bold
    this.italic = italic
    this.underline = underline
    this.strikeout = strikeout
  }

  override def setDataFormat(dataFormat: String): Unit = this.dataFormat = dataFormat

  /** The same look with another data format. */
  def withDataFormat(dataFormat: String): ExcelStyle = {
    val style = new ExcelStyle
    style.setTextDecoration(bold, italic, underline, strikeout)
    style.setDataFormat(dataFormat)
    style
  }

  private def look = (bold, italic, underline, strikeout, dataFormat)

  /** The workbook's POI style of this look: made the first time it is asked for, then reused. */
  def toPoiStyle(workbook: HSSFWorkbook): HSSFCellStyle = ExcelStyle.styleIndexes.synchronized {
    val indexes = Option(ExcelStyle.styleIndexes.get(workbook)).getOrElse {
      val created = mutable.HashMap[AnyRef, java.lang.Short]()
      ExcelStyle.styleIndexes.put(workbook, created)
      created
    }
    workbook.getCellStyleAt(indexes.getOrElseUpdate(look, java.lang.Short.valueOf(create(workbook).getIndex)).shortValue)
  }

  private def create(workbook: HSSFWorkbook): HSSFCellStyle = {
    val style = workbook.createCellStyle()
    if (bold || italic || underline || strikeout) {
      val font = workbook.createFont()
      font.setBold(bold)
      font.setItalic(italic)
      if (underline) font.setUnderline(Font.U_SINGLE)
      font.setStrikeout(strikeout)
      style.setFont(font)
    }
    if (dataFormat != null) style.setDataFormat(workbook.createDataFormat().getFormat(dataFormat))
    style
  }
}

object ExcelStyle {
  /** Per workbook, the index of the POI style of each look (indexes, so that the workbook can be collected). */
  private val styleIndexes = new java.util.WeakHashMap[HSSFWorkbook, mutable.Map[AnyRef, java.lang.Short]]()
}
