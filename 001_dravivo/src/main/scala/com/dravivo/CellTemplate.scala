package com.dravivo

import java.util.UUID

import com.dravivo.modelstorage.{ ModelElement, ModelElementImpl, ModelProperty }

/**
 * Wraps a single style definition, which is null until set. getStyleValue returns that same
 * reference.
 */
class CellStyle(uuid: UUID,element: ModelElement) extends ModelElementImpl(uuid, element) {
  def this(element: ModelElement) = this(null, element)
  @ModelProperty(name = "Style")
  private var style: StyleDefinition = null

  def getStyle: StyleDefinition = style

  def setStyle(style: StyleDefinition): Unit = {
    this.style = style
  }

  def getStyleValue: StyleDefinition = getStyle
}
