/*
 * Keeps two Excel export options, a row limit and a date-type flag, as annotated model properties
 * with getters, setters and alias getters.
 */
package com.dravivo

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

class ExcelExportSettings(uuid: UUID, element: ModelElement) extends ClientBaseElement(uuid, element) {
  def this(element: ModelElement) = this(null, element)

  /**
   * Defaults to 0 through `= _`, and no bound is checked when it is set.
   */
  @ModelProperty(name = "MaxNumberOfRows")
  private var maxNumberOfRows: Int = _
  /**
   * Stays false until it is set.
   */
  @ModelProperty(name = "UseExcelDateType")
  private var useExcelDateType: Boolean = _

  def getMaxNumberOfRows: Int =
    maxNumberOfRows

  def setMaxNumberOfRows(maxNumberOfRows: Int): Unit = {
    this.maxNumberOfRows = maxNumberOfRows
  }

  def isUseExcelDateType: Boolean =
    useExcelDateType

  def setUseExcelDateType(useExcelDateType: Boolean): Unit = {
    this.useExcelDateType = useExcelDateType
  }

  // Aliases of the accessors above

  def getMaxNumberOfRowsAlias = getMaxNumberOfRows
  def isUseExcelDateTypeAlias = isUseExcelDateType
}
