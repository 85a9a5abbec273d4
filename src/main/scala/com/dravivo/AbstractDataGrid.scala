/*
 * Holds the stored settings of a grid-shaped entity widget: a style, a sort bar, cell spacing and
 * padding, and the name of a microflow that supplies its data. Each setting is a ModelProperty
 * field with a plain getter and setter. Each also has a Value-suffixed alias that returns the same
 * field.
 */
package com.dravivo

import java.util._

import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelProperty

abstract class AbstractDataGrid(__id: UUID, parent: ModelElement) extends EntityWidget(__id, parent) {

	@ModelProperty(name = "Style")
	private var style: DocumentTemplateStyle = _

	@ModelProperty(name = "DbSortBar")
	private var dbSortBar: DocumentTemplateGridSortBar = _

	@ModelProperty(name = "CellSpacing")
	private var cellSpacing: Int = _

	@ModelProperty(name = "CellPadding")
	private var cellPadding: Int = _

	@ModelProperty(name = "Microflow")
	private var microflow: String = _
	
	
	/**
	 * Passes a null id to the primary constructor; until set, Int fields hold 0 and reference
	 * fields hold null.
	 */
	def this(parent: ModelElement) = {
		this(null, parent)
	}

	def getStyle = style
	def setStyle(style: DocumentTemplateStyle) { this.style = style }

	def getSortBar = dbSortBar
	def setSortBar(dbSortBar: DocumentTemplateGridSortBar) { this.dbSortBar = dbSortBar }

	def getCellSpacing = cellSpacing
	def setCellSpacing(cellSpacing: Int) { this.cellSpacing = cellSpacing }

	def getCellPadding = cellPadding
	def setCellPadding(cellPadding: Int) { this.cellPadding = cellPadding }

	def getMicroflow = microflow
	def setMicroflow(microflow: String) { this.microflow = microflow }

	def getStyleValue = getStyle
	def getSortBarValue = getSortBar
	def getCellSpacingValue = getCellSpacing
	def getCellPaddingValue = getCellPadding
	def getMicroflowValue = getMicroflow
	
	/**
	 * Returns the same string as getMicroflow.
	 */
	def getDataSourceMicroflow = getMicroflow
}
