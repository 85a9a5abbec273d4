/*
 * Pairs a Widget with an action typed as ModelElementBase, both null until set; ItemList keeps a
 * list of these pairs. The Ref accessors return the same objects through the getters, not copies.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelProperty
import com.dravivo.modelstorage.ModelElementImpl
import com.dravivo.modelstorage.ModelElement
import java.util.UUID

class WidgetActionItem(uuid:UUID, element:ModelElement) extends ModelElementImpl(uuid, element)  {

  def this(element:ModelElement) = this(null, element)

  @ModelProperty(name="Widget")
  private var widget:Widget = _

  @ModelProperty(name="Action")
  private var action:ModelElementBase = _

  def getWidget:Widget = widget

  def setWidget(widget:Widget){
    this.widget = widget
  }

  def getAction:ModelElementBase = action

  def setAction(action:ModelElementBase){
    this.action = action
  }

  def getWidgetRef:Widget = this.getWidget
  def getActionRef:ModelElementBase = this.getAction

}
