/*
 * Describes one column of a DataGridElement: cell templates for odd and even rows, a caption text,
 * formatting info, a header style and an attribute path. Each field has a getter and setter. The
 * *Value methods and the aliases at the end return the same fields unchanged.
 */
package com.dravivo

import java.util.UUID

import com.dravivo.model.forms.ModelFormattingInfo
import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage.{ ModelElement, ModelElementImpl, ModelProperty }

class DocumentTemplateDataGridColumn(uuid: UUID,element: ModelElement) extends ModelElementImpl(uuid, element) {
  def this(element: ModelElement) = this(null, element)
  /**
   * getCellTemplate returns this odd-rows cell alone, not a merge with the even-rows cell.
   */
  @ModelProperty(name = "OddRowsCell")
  private var oddRowsCell: CellTemplate = null

  /**
   * This field may stay null, and DataGridElement.hasEvenRowsCellInFirstColumn tests exactly that on
   * the first column.
   */
  @ModelProperty(name = "EvenRowsCell")
  private var evenRowsCell: CellTemplate = null

  @ModelProperty(name = "Caption")
  private var caption: ModelText = null

  @ModelProperty(name = "FormattingInfo")
  private var formattingInfo: ModelFormattingInfo = null

  @ModelProperty(name = "HeaderStyle")
  private var headerStyle: DocumentTemplateStyle = null

  /**
   * Kept on the column itself, because this class extends ModelElementImpl directly and not
   * AttributeWidget.
   */
  @ModelProperty(name = "AttributePath")
  private var attributePath: String = null

  def getOddRowsCell: CellTemplate = oddRowsCell

  def setOddRowsCell(oddRowsCell: CellTemplate): Unit = {
    this.oddRowsCell = oddRowsCell
  }

  def getEvenRowsCell: CellTemplate = evenRowsCell

  def setEvenRowsCell(evenRowsCell: CellTemplate): Unit = {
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

  def getHeaderStyle: DocumentTemplateStyle = headerStyle

  def setHeaderStyle(headerStyle: DocumentTemplateStyle): Unit = {
    this.headerStyle = headerStyle
  }

  def getAttributePath: String = attributePath

  def setAttributePath(attributePath: String): Unit = {
    this.attributePath = attributePath
  }

  def getOddRowsCellValue: CellTemplate = getOddRowsCell

  def getEvenRowsCellValue: CellTemplate = getEvenRowsCell

  def getCaptionValue: ModelText = getCaption

  def getFormattingInfoValue: ModelFormattingInfo = getFormattingInfo

  def getHeaderStyleValue: DocumentTemplateStyle = getHeaderStyle

  def getAttributePathValue: String = getAttributePath

  /**
   * getCellTemplate and getAlternateCellTemplate alias the odd and even cells. The alternate one
   * is null until an even cell is set, which is what DataGridElement.isStriped looks at in the
   * first column.
   */
  def getCellTemplate: CellTemplate = getOddRowsCell
  def getAlternateCellTemplate: CellTemplate = getEvenRowsCell
  def getFormat: ModelFormattingInfo = getFormattingInfo
}
