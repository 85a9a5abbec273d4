/*
 * Describes one table cell: its style, the widget it contains, its column and row spans, and
 * whether another cell's span covers it. The spans start at 0 and partOfSpan at false until set.
 */
package com.dravivo

import java.util._

import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelElementImpl
import com.dravivo.modelstorage.ModelProperty

class DocumentTemplateTableCell(__id: UUID, parent: ModelElement) extends ModelElementImpl(__id, parent) {

	@ModelProperty(name = "Style")
	private var style: DocumentTemplateStyle = _

	@ModelProperty(name = "Widget")
	private var widget: DocumentElement = _

	@ModelProperty(name = "ColSpan")
	private var colSpan: Int = _

	@ModelProperty(name = "RowSpan")
	private var rowSpan: Int = _

	@ModelProperty(name = "IsPartOfSpan")
	private var partOfSpan: Boolean = _

	def this(parent: ModelElement) = {
		this(null, parent)
	}

	def getStyle = style
	def setStyle(style: DocumentTemplateStyle) { this.style = style }

	def getWidget = widget
	def setWidget(widget: DocumentElement) { this.widget = widget }

	def getColSpan = colSpan
	def setColSpan(colSpan: Int) { this.colSpan = colSpan }

	def getRowSpan = rowSpan
	def setRowSpan(rowSpan: Int) { this.rowSpan = rowSpan }

	def isPartOfSpan = partOfSpan
	def setPartOfSpan(partOfSpan: Boolean) { this.partOfSpan = partOfSpan }

	def getStyleValue = getStyle
	def getWidgetValue = getWidget
	def getColSpanValue = getColSpan
	def getRowSpanValue = getRowSpan
	def isPartOfSpanValue = isPartOfSpan
	
	/**
	 * A cell reports hidden exactly when it is marked as part of another cell's span.
	 * getColumnSpan returns colSpan unchanged.
	 */
	def isHidden = isPartOfSpan
	def getColumnSpan = getColSpan
}
