/*
 * Describes a grid built from templates: one drop zone for odd rows, an optional one for even
 * rows, and a column count. The grid counts as alternating only when the even-rows zone is set.
 * The remaining methods are aliases for the three fields.
 */
package com.dravivo

import java.util.UUID

import com.dravivo.modelstorage.{ ModelElement, ModelProperty }

class DocumentTemplateTemplateGrid(uuid: UUID,element: ModelElement) extends AbstractDataGrid(uuid, element) {
  def this(element: ModelElement) = this(null, element)
  @ModelProperty(name = "OddRowsDropZone")
  private var oddRowsDropZone: DocumentTemplateTemplateGridDropZone = null

  @ModelProperty(name = "EvenRowsDropZone")
  private var evenRowsDropZone: DocumentTemplateTemplateGridDropZone = null

  /**
   * Starts at 0 and accepts any Int; getColumnCount returns it unchanged.
   */
  @ModelProperty(name = "NumberOfColumns")
  private var numberOfColumns = 0

  def getOddRowsDropZone: DocumentTemplateTemplateGridDropZone = oddRowsDropZone

  def setOddRowsDropZone(oddRowsDropZone: DocumentTemplateTemplateGridDropZone): Unit = {
    this.oddRowsDropZone = oddRowsDropZone
  }

  def getEvenRowsDropZone: DocumentTemplateTemplateGridDropZone = evenRowsDropZone

  def setEvenRowsDropZone(evenRowsDropZone: DocumentTemplateTemplateGridDropZone): Unit = {
    this.evenRowsDropZone = evenRowsDropZone
  }

  def getNumberOfColumns: Int = numberOfColumns

  def setNumberOfColumns(numberOfColumns: Int): Unit = {
    this.numberOfColumns = numberOfColumns
  }

  def getOddRowsZone: DocumentTemplateTemplateGridDropZone = getOddRowsDropZone

  def getEvenRowsZone: DocumentTemplateTemplateGridDropZone = getEvenRowsDropZone

  def getColumnCount: Int = getNumberOfColumns

  /**
   * Depends only on the even zone: with the odd zone null and the even zone set,
   * hasEvenRowsDropZone and isAlternating still return true.
   */
  def hasEvenRowsDropZone: Boolean = getEvenRowsDropZone != null

  def getOddTemplate: DocumentTemplateTemplateGridDropZone = getOddRowsDropZone
  def getEvenTemplate: DocumentTemplateTemplateGridDropZone = getEvenRowsDropZone
  def isAlternating: Boolean = hasEvenRowsDropZone
}
