/*
 * Model element that pairs a parameter name with a source report column name. Both are plain
 * strings that start as null, and the read methods return exactly what the getters do.
 */
package com.dravivo

import com.dravivo.modelstorage._
class ColumnMapping (element: ModelElement) extends ModelElement (element) {
  @ModelProperty(name = "Parameter")
  private var parameter: String = _

  @ModelProperty(name = "SourceReportColumnName")
  private var sourceReportColumnName: String = _

  def getParameter: String = this.parameter

  def setParameter(parameter:String): Unit = this.parameter = parameter

  def getSourceReportColumnName: String = this.sourceReportColumnName

  def setSourceReportColumnName(sourceReportColumnName:String): Unit = this.sourceReportColumnName = sourceReportColumnName

  def readParameter = this.getParameter

  def readSourceReportColumnName = this.getSourceReportColumnName

}
