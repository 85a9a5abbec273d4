/*
 * Action button carrying Excel export options: a row limit and a flag for the Excel date type.
 * Each has a get/set pair and a read* accessor.
 */
package com.dravivo

import com.dravivo.modelstorage.{ModelProperty, ModelElement}

class ExcelExportButton(element: ModelElement) extends ActionButtonBase(element) {
  /**
   * The row limit defaults to 0 and the flag to false until they are set.
   */
  @ModelProperty(name = "MaxNumberOfRows")
  private var maxNumberOfRows: Int = _
  @ModelProperty(name = "UseExcelDateType")
  private var useExcelDateType: Boolean = _

  def getMaxNumberOfRows: Int = maxNumberOfRows

  def setMaxNumberOfRows(maxNumberOfRows: Int): Unit = this.maxNumberOfRows = maxNumberOfRows

  def isUseExcelDateType: Boolean = useExcelDateType

  def setUseExcelDateType(useExcelDateType: Boolean): Unit = this.useExcelDateType = useExcelDateType

  def readMaxNumberOfRows: Int = getMaxNumberOfRows

  def readUseExcelDateType: Boolean = isUseExcelDateType

}
