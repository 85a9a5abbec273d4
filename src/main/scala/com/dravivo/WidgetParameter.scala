/*
 * Binds a parameter name to a widget, both stored as model properties with get/set pairs and read*
 * accessors.
 */
package com.dravivo

import com.dravivo.modelstorage.{ModelProperty, ModelElement}

class WidgetParameter(element: ModelElement) extends ModelElement(element) {
  @ModelProperty(name = "Widget")
  private var widget: NamedWidget = _
  /**
   * Null until set; nothing checks the name for emptiness or uniqueness.
   */
  @ModelProperty(name = "ParameterName")
  private var parameterName: String = _

  def getWidget: NamedWidget = widget

  def setWidget(widget: NamedWidget): Unit = this.widget = widget

  def getParameterName: String = parameterName

  def setParameterName(parameterName: String): Unit = this.parameterName = parameterName

  def readWidget: NamedWidget = getWidget

  def readParameterName: String = getParameterName

}
