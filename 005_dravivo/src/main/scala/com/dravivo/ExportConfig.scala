package com.dravivo

/**
 * Immutable holder built per export button; values are stored exactly as passed, in constructor
 * order, and never changed.
 */
class ExportConfig(exportType: ExportType,
                   rowLimit: Long,
                   includeHeader: Boolean,
                   delimiter: String,
                   quoteCharacter: String,
                   encoding: String,
                   useFormatting: Boolean,
                   failOnError: Boolean) {

  def getType : ExportType = exportType
  def getRowLimit: Long = rowLimit
  def isIncludeHeader: Boolean = includeHeader
  def getDelimiter: String = delimiter
  def getQuoteCharacter: String = quoteCharacter
  def getEncoding: String = encoding
  def isUseFormatting: Boolean = useFormatting
  def isFailOnError: Boolean = failOnError
}
