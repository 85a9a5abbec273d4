/*
 * Holds the style of one grid cell; DocumentTemplateDataGridColumn keeps one for odd rows and one
 * for even rows. The style starts null, and getStyleValue returns it unchanged.
 */
package com.dravivo

import java.util.UUID

import com.dravivo.modelstorage.{ ModelElement, ModelElementImpl, ModelProperty }

class CellTemplate(uuid: UUID,element: ModelElement) extends ModelElementImpl(uuid, element) {
  def this(element: ModelElement) = this(null, element)
  @ModelProperty(name = "Style")
  private var style: DocumentTemplateStyle = null

  def getStyle: DocumentTemplateStyle = style

  def setStyle(style: DocumentTemplateStyle): Unit = {
    this.style = style
  }

  def getStyleValue: DocumentTemplateStyle = getStyle
}
