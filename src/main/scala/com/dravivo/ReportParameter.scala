/*
 * Abstract named widget carrying a parameter name and type as ModelProperty strings, both null
 * until set.
 */
package com.dravivo

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

abstract class ReportParameter(element: ModelElement) extends NamedWidgetBase(element) {
  @ModelProperty(name = "ParameterName")
  private var parameterName: String = null

  @ModelProperty(name = "ParameterType")
  private var parameterType: String = null

  def getParameterName: String = parameterName

  def setParameterName(parameterName: String) {
    this.parameterName = parameterName
  }

  def getParameterType: String = parameterType

  def setParameterType(paramterType: String) {
    this.parameterType = paramterType
  }

  /**
   * Short aliases that delegate to the full getters.
   */
  def getParamName: String = getParameterName

  def getParamType: String = getParameterType
}
