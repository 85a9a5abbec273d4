/*
 * Action button that carries CSV export options as model properties: a row limit, decimal and
 * group separators, a field delimiter and two flags. Each has a get/set pair and a read* accessor
 * returning the getter's result, and no value is validated here.
 */
package com.dravivo

import com.dravivo.modelstorage.{ModelProperty, ModelElement}

class CsvExportButton(element: ModelElement) extends ActionButtonBase(element) {
  /**
   * Defaults to 0 until set; the setter accepts any Int, negatives included.
   */
  @ModelProperty(name = "MaxNumberOfRows")
  private var maxNumberOfRows: Int = _
  /**
   * Separators are plain strings of any length and stay null until set.
   */
  @ModelProperty(name = "DecimalSeparator")
  private var decimalSeparator: String = _
  @ModelProperty(name = "GroupSeparator")
  private var groupSeparator: String = _
  /**
   * Backticks around an ordinary identifier have no effect, so this field is simply named
   * delimiter.
   */
  @ModelProperty(name = "Delimiter")
  private var `delimiter`: String = _
  /**
   * Both flags default to false when they are not set.
   */
  @ModelProperty(name = "GenerateExcelHint")
  private var generateExcelHint: Boolean = _
  @ModelProperty(name = "UseGridDateFormat")
  private var useGridDateFormat: Boolean = _

  def getMaxNumberOfRows: Int = maxNumberOfRows

  def setMaxNumberOfRows(maxNumberOfRows: Int): Unit = this.maxNumberOfRows = maxNumberOfRows

  def getDecimalSeparator: String = decimalSeparator

  def setDecimalSeparator(decimalSeparator: String): Unit = this.decimalSeparator = decimalSeparator

  def getGroupSeparator: String = groupSeparator

  def setGroupSeparator(groupSeparator: String): Unit = this.groupSeparator = groupSeparator

  def getDelimiter: String = `delimiter`

  def setDelimiter(`delimiter`: String): Unit = this.`delimiter` = `delimiter`

  def isGenerateExcelHint: Boolean = generateExcelHint

  def setGenerateExcelHint(generateExcelHint: Boolean): Unit = this.generateExcelHint = generateExcelHint

  def isUseGridDateFormat: Boolean = useGridDateFormat

  def setUseGridDateFormat(useGridDateFormat: Boolean): Unit = this.useGridDateFormat = useGridDateFormat

  def readMaxNumberOfRows: Int = getMaxNumberOfRows

  def readDecimalSeparator: String = getDecimalSeparator

  def readGroupSeparator: String = getGroupSeparator

  def readDelimiter: String = getDelimiter

  def readGenerateExcelHint: Boolean = isGenerateExcelHint

  def readUseGridDateFormat: Boolean = isUseGridDateFormat

}
