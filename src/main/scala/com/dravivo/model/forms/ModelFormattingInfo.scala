/*
 * Gathers number, enum and date display settings into annotated protected fields, each with a
 * matching getter.
 */
package com.dravivo.model.forms

import com.dravivo.modelstorage
import com.dravivo.modelstorage.{ModelElement, ModelProperty}

class ModelFormattingInfo(container: modelstorage.ModelElement)
  extends ModelElement(container) {

  /**
   * The Int default is 0, so an unset precision reads as zero decimals.
   */
  @ModelProperty(name = "DecimalPrecision")
  protected var decimalPrecision: Int = _
  @ModelProperty(name = "GroupDigits")
  protected var groupDigits: Boolean = _
  @ModelProperty(name = "EnumFormat")
  protected var enumFormat: ModelEnumFormat = _
  @ModelProperty(name = "DateFormat")
  protected var dateFormat: ModelDateFormat = _
  /**
   * Defaults to null, and nothing here ties this string to the DateFormat value.
   */
  @ModelProperty(name = "CustomDateFormat")
  protected var customDateFormat: String = _

  def getDecimalPrecision: Int = decimalPrecision

  def getGroupDigits: Boolean = groupDigits

  def getEnumFormat: ModelEnumFormat = enumFormat

  def getDateFormat: ModelDateFormat = dateFormat

  def getCustomDateFormat: String = customDateFormat
}
