/*
 * Describes a title element with a caption text and a style, on top of the name from
 * DocumentElement. Both start null, and getCaptionText and getStyleValue return them unchanged.
 */
package com.dravivo

import java.util.UUID

import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage.{ ModelElement, ModelProperty }

class DocumentTemplateTitle(uuid: UUID,element: ModelElement) extends DocumentElement(uuid, element) {
  def this(element: ModelElement) = this(null, element)
  @ModelProperty(name = "Caption")
  private var caption: ModelText = null

  @ModelProperty(name = "Style")
  private var style: DocumentTemplateStyle = null

  def getCaption: ModelText = caption

  def setCaption(caption: ModelText): Unit = {
    this.caption = caption
  }

  def getStyle: DocumentTemplateStyle = style

  def setStyle(style: DocumentTemplateStyle): Unit = {
    this.style = style
  }

  def getCaptionText: ModelText = getCaption

  def getStyleValue: DocumentTemplateStyle = getStyle
}
