package com.dravivo

import java.util.UUID

import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage.{ ModelElement, ModelProperty }

/**
 * A widget that pairs a caption text with a style. Both start null, and getCaptionText and
 * getStyleValue return those fields unchanged.
 */
class StyledCaption(uuid: UUID,element: ModelElement) extends Widget(uuid, element) {
  def this(element: ModelElement) = this(null, element)
  @ModelProperty(name = "Caption")
  private var caption: ModelText = null

  @ModelProperty(name = "Style")
  private var style: StyleDefinition = null

  def getCaption: ModelText = caption

  def setCaption(caption: ModelText): Unit = {
    this.caption = caption
  }

  def getStyle: StyleDefinition = style

  def setStyle(style: StyleDefinition): Unit = {
    this.style = style
  }

  def getCaptionText: ModelText = getCaption

  def getStyleValue: StyleDefinition = getStyle
}
