/*
 * Keeps a style as one raw string. getCss and getStyleAsStringValue both return that string
 * unchanged, with no parsing or checking here.
 */
package com.dravivo

import java.util._

import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelElementImpl
import com.dravivo.modelstorage.ModelProperty

class DocumentTemplateStyle(__id: UUID, parent: ModelElement) extends ModelElementImpl(__id, parent) {

	@ModelProperty(name = "StyleAsString")
	private var styleAsString: String = _

	def this(parent: ModelElement) = {
		this(null, parent)
	}

	def getStyleAsString = styleAsString
	def setStyleAsString(styleAsString: String) { this.styleAsString = styleAsString }

	def getStyleAsStringValue = getStyleAsString
	
	def getCss = getStyleAsString
}
