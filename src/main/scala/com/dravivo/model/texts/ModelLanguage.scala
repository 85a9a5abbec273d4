/*
 * Describes one language by code and description, with flags for right-to-left text and for
 * completeness checks, plus optional custom date, time and date-time formats. Each field is bound
 * to a ModelProperty name and returned unchanged by its getter.
 */
package com.dravivo.model.texts

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

class ModelLanguage(container: ModelElement) extends ModelElement(container) {
  @ModelProperty(name = "Code")
  protected var code: String = _
  @ModelProperty(name = "Description")
  protected var description: String = _
  /**
   * `_` gives a Boolean its zero value, so both flags read false until they are set.
   */
  @ModelProperty(name = "RightToLeft")
  protected var rightToLeft: Boolean = _
  @ModelProperty(name = "CheckCompleteness")
  protected var checkCompleteness: Boolean = _
  /**
   * The three custom format fields start null, and their getters return null then, with no
   * fallback format.
   */
  @ModelProperty(name = "CustomDateFormat")
  protected var customDateFormat: String = _
  @ModelProperty(name = "CustomTimeFormat")
  protected var customTimeFormat: String = _
  @ModelProperty(name = "CustomDateTimeFormat")
  protected var customDateTimeFormat: String = _

  def getCode: String = code

  def getDescription: String = description

  def getRightToLeft: Boolean = rightToLeft

  def getCheckCompleteness: Boolean = checkCompleteness

  def getCustomDateFormat: String = customDateFormat

  def getCustomTimeFormat: String = customTimeFormat

  def getCustomDateTimeFormat: String = customDateTimeFormat
}
