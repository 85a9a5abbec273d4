/*
 * Links one widget to one action element. Both fields start null and are set independently, so a
 * pair may hold a widget with no action, or an action with no widget.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelProperty

class WidgetActionPair(element: ModelElement) extends ModelElement(element) {

  @ModelProperty(name = "Widget")
  private var widget: NamedWidget = _

  /**
   * Typed as ModelElementBase, so both MicroflowAction2 and NoOpAction fit here.
   */
  @ModelProperty(name = "Action")
  private var action: ModelElementBase = _

  def getWidget: NamedWidget = widget

  def setWidget(widget: NamedWidget): Unit = this.widget = widget

  def getAction: ModelElementBase = action

  def setAction(action: ModelElementBase): Unit = this.action = action

  def readWidget: NamedWidget = getWidget

  def readAction: ModelElementBase = getAction

}
