/*
 * Abstract named base for parameter definitions. It stores a parameter name and a parameter type
 * as plain strings that start as null and are not checked when set.
 */
package com.dravivo

import com.dravivo.modelstorage._
abstract class ParameterDefinition (element: ModelElement) extends NamedWidgetBase (element) {
  @ModelProperty(name = "ParameterName")
  private var parameterName: String = _

  @ModelProperty(name = "ParameterType")
  private var parameterType: String = _

  def getParameterName: String = this.parameterName

  def setParameterName(parameterName:String): Unit = this.parameterName = parameterName

  def getParameterType: String = this.parameterType

  def setParameterType(parameterType:String): Unit = this.parameterType = parameterType

  def readParameterName = this.getParameterName

  def readParameterType = this.getParameterType

}
