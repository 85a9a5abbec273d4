package com.dravivo

import java.util.UUID

import com.dravivo.modelstorage.{ ModelElement, ModelProperty }

/**
 * A grid with separate drop zones for odd and even rows. Both zones start null.
 */
class DropZoneGrid(uuid: UUID,element: ModelElement) extends AbstractDataGrid(uuid, element) {
  def this(element: ModelElement) = this(null, element)
  @ModelProperty(name = "OddRowsDropZone")
  private var oddRowsDropZone: DropZone = null

  @ModelProperty(name = "EvenRowsDropZone")
  private var evenRowsDropZone: DropZone = null

  /**
   * Starts at 0, and the setter accepts any Int without checking it.
   */
  @ModelProperty(name = "NumberOfColumns")
  private var numberOfColumns = 0

  def getOddRowsDropZone: DropZone = oddRowsDropZone

  def setOddRowsDropZone(oddRowsDropZone: DropZone): Unit = {
    this.oddRowsDropZone = oddRowsDropZone
  }

  def getEvenRowsDropZone: DropZone = evenRowsDropZone

  def setEvenRowsDropZone(evenRowsDropZone: DropZone): Unit = {
    this.evenRowsDropZone = evenRowsDropZone
  }

  def getNumberOfColumns: Int = numberOfColumns

  def setNumberOfColumns(numberOfColumns: Int): Unit = {
    this.numberOfColumns = numberOfColumns
  }

  def getOddRowsZone: DropZone = getOddRowsDropZone

  def getEvenRowsZone: DropZone = getEvenRowsDropZone

  def getColumnCount: Int = getNumberOfColumns

  /**
   * Checks only the even-row zone, so the odd-row zone may still be null when this returns true.
   */
  def hasEvenRowsDropZone: Boolean = getEvenRowsDropZone != null
}
