/*
 * Stores CSV export options for a client element: a row limit, decimal and group separators, a
 * field delimiter and two flags. Every field is an annotated model property with a getter, a
 * setter and an alias getter. No method validates a value or checks that the separators and the
 * delimiter differ from one another.
 */
package com.dravivo

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

class CsvExportSettings(uuid: UUID, element: ModelElement) extends ClientBaseElement(uuid, element) {
  def this(element: ModelElement) = this(null, element)

  /**
   * Scala's `= _` leaves this at 0 until it is set, and the setter accepts any Int, including
   * negative values.
   */
  @ModelProperty(name = "MaxNumberOfRows")
  private var maxNumberOfRows: Int = _
  /**
   * The String fields start as null, not as empty strings, until a setter or the model fills them.
   */
  @ModelProperty(name = "DecimalSeparator")
  private var decimalSeparator: String = _
  @ModelProperty(name = "GroupSeparator")
  private var groupSeparator: String = _
  @ModelProperty(name = "Delimiter")
  private var delimiter: String = _
  /**
   * Both Boolean fields default to false, and their getters and aliases use the is prefix instead
   * of get.
   */
  @ModelProperty(name = "GenerateExcelHint")
  private var generateExcelHint: Boolean = _
  @ModelProperty(name = "UseGridDateFormat")
  private var useGridDateFormat: Boolean = _

  def getMaxNumberOfRows: Int =
    maxNumberOfRows

  def setMaxNumberOfRows(maxNumberOfRows: Int): Unit = {
    this.maxNumberOfRows = maxNumberOfRows
  }

  def getDecimalSeparator: String =
    decimalSeparator

  def setDecimalSeparator(decimalSeparator: String): Unit = {
    this.decimalSeparator = decimalSeparator
  }

  def getGroupSeparator: String =
    groupSeparator

  def setGroupSeparator(groupSeparator: String): Unit = {
    this.groupSeparator = groupSeparator
  }

  def getDelimiter: String =
    delimiter

  def setDelimiter(delimiter: String): Unit = {
    this.delimiter = delimiter
  }

  def isGenerateExcelHint: Boolean =
    generateExcelHint

  def setGenerateExcelHint(generateExcelHint: Boolean): Unit = {
    this.generateExcelHint = generateExcelHint
  }

  def isUseGridDateFormat: Boolean =
    useGridDateFormat

  def setUseGridDateFormat(useGridDateFormat: Boolean): Unit = {
    this.useGridDateFormat = useGridDateFormat
  }

  // Aliases of the accessors above

  def getMaxNumberOfRowsAlias = getMaxNumberOfRows
  def getDecimalSeparatorAlias = getDecimalSeparator
  def getGroupSeparatorAlias = getGroupSeparator
  def getDelimiterAlias = getDelimiter
  def isGenerateExcelHintAlias = isGenerateExcelHint
  def isUseGridDateFormatAlias = isUseGridDateFormat
}
