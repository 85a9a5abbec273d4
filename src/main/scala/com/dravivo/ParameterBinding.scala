/*
 * Binds a parameter name to a Widget, both held as ModelProperty-tagged fields that start null;
 * nothing here checks that the name or the widget is set.
 */
package com.dravivo

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}
import java.util.UUID

class ParameterBinding(uuid: UUID, element: ModelElement) extends ModelElementImpl(uuid, element) {
  @ModelProperty(name = "Widget")
  private var widget: Widget = _

  @ModelProperty(name = "ParameterName")
  private var parameterName: String = _

  def getWidget: Widget = this.widget

  def setWidget(widget: Widget): Unit = this.widget = widget

  def getParameterName: String = this.parameterName

  def setParameterName(parameterName: String): Unit = this.parameterName = parameterName

  def getWidgetValue: Widget = this.getWidget

  def getParameterNameValue: String = this.getParameterName

  def this(element: ModelElement) = this(null, element)
}
