/*
 * Settings for one export button: format, row cap, separators and flags. GridNode fills them from
 * CSV and Excel buttons and hands them out by button id.
 */
package com.dravivo

class ExportConfig(exportType: ExportType,
                   rowLimit: Long,
                   formatFriendly: Boolean,
                   decimalSeparator: String,
                   groupingSeparator: String,
                   separator: String,
                   separatorLine: Boolean,
                   localized: Boolean) {

  def getFormat : ExportType = exportType
  def getMaxRows: Long = rowLimit
  def isFormatFriendly: Boolean = formatFriendly
  def getDecimalSeparator: String = decimalSeparator
  def getGroupingSeparator: String = groupingSeparator
  def getSeparator: String = separator
  def includeSeparatorLine: Boolean = separatorLine
  /**
   * Returns the localized flag. For CSV buttons this is the use-grid-date-format setting, and for
   * Excel buttons it is always true.
   */
  def getFormatSettings: Boolean = localized
}
