/*
 * Holds the widget placed in a template header and a top margin, a Double that is 0.0 until set.
 * getHeight reads that same top margin, so setting the margin changes the reported height.
 */
package com.dravivo

import java.util._

import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelElementImpl
import com.dravivo.modelstorage.ModelProperty

class DocumentTemplateHeaderDropZone(__id: UUID, parent: ModelElement) extends ModelElementImpl(__id, parent) {

	@ModelProperty(name = "Widget")
	private var widget: DocumentElement = _

	@ModelProperty(name = "TopMargin")
	private var topMargin: Double = _

	def this(parent: ModelElement) = {
		this(null, parent)
	}

	def getWidget = widget
	def setWidget(widget: DocumentElement) { this.widget = widget }

	def getTopMargin = topMargin
	def setTopMargin(topMargin: Double) { this.topMargin = topMargin }

	def getWidgetValue = getWidget
	def getTopMarginValue = getTopMargin
	
	def getHeight = getTopMargin
}
