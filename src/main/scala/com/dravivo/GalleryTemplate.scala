/*
 * Wraps a single Widget; GalleryWidget.getChildren reads each template's widget through
 * getWidgetValue and skips templates whose widget is null.
 */
package com.dravivo

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}
import java.util.UUID

class GalleryTemplate(uuid: UUID, element: ModelElement) extends ModelElementImpl(uuid, element) {
  @ModelProperty(name = "Widget")
  private var widget: Widget = _

  def getWidget: Widget = this.widget

  def setWidget(widget: Widget): Unit = this.widget = widget

  def getWidgetValue: Widget = this.getWidget

  def this(element: ModelElement) = this(null, element)
}
