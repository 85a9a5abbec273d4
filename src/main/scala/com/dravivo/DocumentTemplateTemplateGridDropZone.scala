/*
 * Holds the single widget placed in one row template of a DocumentTemplateTemplateGrid.
 * getContainedWidget returns that same widget, which is null until set.
 */
package com.dravivo

import java.util.UUID

import com.dravivo.modelstorage.{ ModelElement, ModelElementImpl, ModelProperty }

class DocumentTemplateTemplateGridDropZone(uuid: UUID,element: ModelElement) extends ModelElementImpl(uuid, element) {
  def this(element: ModelElement) = this(null, element)
  @ModelProperty(name = "Widget")
  private var widget: DocumentElement = null

  def getWidget: DocumentElement = widget

  def setWidget(widget: DocumentElement): Unit = {
    this.widget = widget
  }

  def getContainedWidget: DocumentElement = getWidget
}
