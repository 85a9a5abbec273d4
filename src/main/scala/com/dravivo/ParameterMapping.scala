/*
 * Model element that maps a parameter to a source report column. Both values are
 * ModelProperty-tagged strings that stay null until set.
 */
package com.dravivo

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

class ParameterMapping (element: ModelElement) extends ModelElement(element) {

  @ModelProperty(name = "Parameter")
  private var parameter: String = null

  @ModelProperty(name = "SourceReportColumnName")
  private var sourceReportColumnName: String = null

  def getParameter: String = parameter

  def setParameter(parameter: String) {
    this.parameter = parameter
  }

  def getSourceReportColumnName: String = sourceReportColumnName

  def setSourceReportColumnName(sourceReportColumnName: String) {
    this.sourceReportColumnName = sourceReportColumnName
  }

  /**
   * These aliases only delegate to the plain getters, so they also return null before a setter
   * runs.
   */
  def getParameterValue: String = getParameter

  def getSourceColumnName: String = getSourceReportColumnName
}
