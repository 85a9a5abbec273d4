/*
 * Pairs a caption text with a style for a fixed label in a template. Both fields start null, and
 * the Value-suffixed getters return the same objects as the plain getters.
 */
package com.dravivo

import java.util._

import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelProperty

class DocumentTemplateStaticLabel(__id: UUID, parent: ModelElement) extends DocumentElement(__id, parent) {

	@ModelProperty(name = "Caption")
	private var caption: ModelText = _

	@ModelProperty(name = "Style")
	private var style: DocumentTemplateStyle = _

	def this(parent: ModelElement) = {
		this(null, parent)
	}

	def getCaption = caption
	def setCaption(caption: ModelText) { this.caption = caption }

	def getStyle = style
	def setStyle(style: DocumentTemplateStyle) { this.style = style }

	def getCaptionValue = getCaption
	def getStyleValue = getStyle
	
}
