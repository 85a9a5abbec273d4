/*
 * Holds one grid column's export settings, which GridNode builds: attribute path, caption id as
 * text, decimal precision, date format and custom date format, each returned unchanged.
 */
package com.dravivo

import com.dravivo.model.forms.ModelDateFormat
import com.dravivo.util.paths.AttributePath

class ColumnSpec(path: AttributePath, captionId: String, decimalPrecision: Int, dateFormat: ModelDateFormat, customDateFormat: String) {
  def getAttributePath = path

  def getCaption: String = captionId

  def getDecimalPrecision: Int = decimalPrecision

  def getDateFormat: ModelDateFormat = dateFormat

  def getCustomDateFormat: String = customDateFormat
}
