/*
 * Model element that holds one root widget, null until setWidget runs; readWidget returns it
 * through getWidget.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelProperty

class Template(element: ModelElement) extends ModelElement(element) {

  @ModelProperty(name = "Widget")
  private var widget: NamedWidget = _

  def getWidget: NamedWidget = widget

  def setWidget(widget: NamedWidget): Unit = this.widget = widget

  def readWidget: NamedWidget = getWidget

}
