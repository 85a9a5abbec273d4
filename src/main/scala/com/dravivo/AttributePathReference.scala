/*
 * Holds the settings of a widget bound to an attribute path: a style, formatting info and a flag
 * for rendering HTML, on top of the path from AttributeWidget and the name from DocumentElement.
 * Each field has a plain getter and setter, and the *Value and alias methods only return what
 * those getters return.
 */
package com.dravivo

import java.util.UUID

import com.dravivo.model.forms.ModelFormattingInfo
import com.dravivo.modelstorage.{ ModelElement, ModelProperty }

class AttributePathReference(uuid: UUID,element: ModelElement) extends AttributeWidget(uuid, element) {
  def this(element: ModelElement) = this(null, element)
  @ModelProperty(name = "Style")
  private var style: DocumentTemplateStyle = null

  @ModelProperty(name = "FormattingInfo")
  private var formattingInfo: ModelFormattingInfo = null

  @ModelProperty(name = "RenderHTML")
  private var renderHtml = false

  def getStyle: DocumentTemplateStyle = style

  def setStyle(style: DocumentTemplateStyle): Unit = {
    this.style = style
  }

  def getFormattingInfo: ModelFormattingInfo = formattingInfo

  def setFormattingInfo(formattingInfo: ModelFormattingInfo): Unit = {
    this.formattingInfo = formattingInfo
  }

  def isRenderHtml: Boolean = renderHtml

  def setRenderHtml(renderHtml: Boolean): Unit = {
    this.renderHtml = renderHtml
  }

  def getStyleValue: DocumentTemplateStyle = getStyle

  def getFormattingInfoValue: ModelFormattingInfo = getFormattingInfo

  def isRenderHtmlValue: Boolean = isRenderHtml

  /**
   * getFormat and isRenderXhtml are alternate names: isRenderXhtml reads the same renderHtml flag
   * as isRenderHtml, and no separate XHTML setting is stored.
   */
  def getFormat: ModelFormattingInfo = getFormattingInfo
  def isRenderXhtml: Boolean = isRenderHtml
}
