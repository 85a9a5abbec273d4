/*
 * Named widget that wraps at most one child widget together with a caption and a collapsible mode,
 * and reports that child through getChildren.
 */
package com.dravivo

import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelProperty

class CollapsibleWidget(element: ModelElement) extends NamedWidget(element) {

  @ModelProperty(name = "Caption")
  private var caption: ModelText = _

  @ModelProperty(name = "Widget")
  private var widget: NamedWidget = _

  @ModelProperty(name = "Collapsible")
  private var collapsible: CollapsibleMode = _

  def getCaption: ModelText = caption

  def setCaption(caption: ModelText): Unit = this.caption = caption

  def getWidget: NamedWidget = widget

  def setWidget(widget: NamedWidget): Unit = this.widget = widget

  def getCollapsible: CollapsibleMode = collapsible

  def setCollapsible(collapsible: CollapsibleMode): Unit = this.collapsible = collapsible

  def readCaption: ModelText = getCaption

  def readWidget: NamedWidget = getWidget

  def readCollapsible: CollapsibleMode = getCollapsible

  /**
   * Turns the optional single child into a list. A null widget gives List(), and a set widget
   * gives a one-element list holding it, so callers never receive a null entry.
   */
  override def getChildren: List[NamedWidget] = if (getWidget == null) List() else List(getWidget)

}
