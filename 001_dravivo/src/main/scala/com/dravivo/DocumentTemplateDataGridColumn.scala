package com.dravivo

import java.util.UUID

import com.dravivo.model.forms.ModelFormattingInfo
import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage.{ ModelElement, ModelElementImpl, ModelProperty }

/**
 * One grid column, holding separate cell styles for odd and even rows, a header caption and style,
 * formatting info and an attribute path. All of them start null.
 */
class DataColumn(uuid: UUID,element: ModelElement) extends ModelElementImpl(uuid, element) {
  def this(element: ModelElement) = this(null, element)
  @ModelProperty(name = "OddRowsCell")
  private var oddRowsCell: CellStyle = null

  /**
   * This field may stay null, and ColumnLayout.hasEvenRowsCellInFirstColumn tests exactly that on
   * the first column.
   */
  @ModelProperty(name = "EvenRowsCell")
  private var evenRowsCell: CellStyle = null

  @ModelProperty(name = "Caption")
  private var caption: ModelText = null

  @ModelProperty(name = "FormattingInfo")
  private var formattingInfo: ModelFormattingInfo = null

  @ModelProperty(name = "HeaderStyle")
  private var headerStyle: StyleDefinition = null

  @ModelProperty(name = "AttributePath")
  private var attributePath: String = null

  def getOddRowsCell: CellStyle = oddRowsCell

  def setOddRowsCell(oddRowsCell: CellStyle): Unit = {
    this.oddRowsCell = oddRowsCell
  }

  def getEvenRowsCell: CellStyle = evenRowsCell

  def setEvenRowsCell(evenRowsCell: CellStyle): Unit = {
    this.evenRowsCell = evenRowsCell
  }

  def getCaption: ModelText = caption

  def setCaption(caption: ModelText): Unit = {
    this.caption = caption
  }

  def getFormattingInfo: ModelFormattingInfo = formattingInfo

  def setFormattingInfo(formattingInfo: ModelFormattingInfo): Unit = {
    this.formattingInfo = formattingInfo
  }

  def getHeaderStyle: StyleDefinition = headerStyle

  def setHeaderStyle(headerStyle: StyleDefinition): Unit = {
    this.headerStyle = headerStyle
  }

  def getAttributePath: String = attributePath

  def setAttributePath(attributePath: String): Unit = {
    this.attributePath = attributePath
  }

  /**
   * These aliases return the fields unchanged, so each can be null just like the plain getters.
   */
  def getOddRowsCellValue: CellStyle = getOddRowsCell

  def getEvenRowsCellValue: CellStyle = getEvenRowsCell

  def getCaptionValue: ModelText = getCaption

  def getFormattingInfoValue: ModelFormattingInfo = getFormattingInfo

  def getHeaderStyleValue: StyleDefinition = getHeaderStyle

  def getAttributePathValue: String = getAttributePath
}
