/*
 * Layout element with an odd-rows and an even-rows DocumentTemplateTemplateGridDropZone plus a
 * column count, each an annotated model property; short aliases and hasEvenRowsDropZone read the
 * same fields.
 */
package com.dravivo

import java.util.UUID

import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelProperty

class LayoutBase(uuid: UUID, element: ModelElement) extends LayoutElement(uuid, element) {
  
  @ModelProperty(name = "OddRowsDropZone")
  private var oddRowsDropZone: DocumentTemplateTemplateGridDropZone = _
  
  @ModelProperty(name = "EvenRowsDropZone")
  private var evenRowsDropZone: DocumentTemplateTemplateGridDropZone = _
    
  /**
   * Int initialised with _ starts at 0, so getColumnCount returns 0 until setNumberOfColumns runs;
   * no range check applies.
   */
  @ModelProperty(name = "NumberOfColumns")
  private var numberOfColumns: Int = _
  
  def this(element: ModelElement) {
    this(null, element)
  }
  
  def getOddRowsDropZone(): DocumentTemplateTemplateGridDropZone = oddRowsDropZone

  def setOddRowsDropZone(oddRowsDropZone: DocumentTemplateTemplateGridDropZone): Unit = this.oddRowsDropZone = oddRowsDropZone
  
  def getEvenRowsDropZone(): DocumentTemplateTemplateGridDropZone = evenRowsDropZone

  def setEvenRowsDropZone(evenRowsDropZone: DocumentTemplateTemplateGridDropZone): Unit = this.evenRowsDropZone = evenRowsDropZone
  
  def getNumberOfColumns(): Int = numberOfColumns

  def setNumberOfColumns(numberOfColumns: Int): Unit = this.numberOfColumns = numberOfColumns
  
  def getOddDropZone: DocumentTemplateTemplateGridDropZone = getOddRowsDropZone
  def getEvenDropZone: DocumentTemplateTemplateGridDropZone = getEvenRowsDropZone
  
  def getColumnCount: Int = getNumberOfColumns
  
  /**
   * True only when the even-rows drop zone has been set to a non-null value; the odd-rows zone has
   * no such check.
   */
  def hasEvenRowsDropZone: Boolean = getEvenRowsDropZone != null
  
}
