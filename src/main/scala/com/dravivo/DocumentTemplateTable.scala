/*
 * Holds a template table's rows, style, cell spacing and padding, and one integer weight per
 * column. The row and weight lists start empty rather than null.
 */
package com.dravivo

import java.util._

import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelProperty
import scala.collection.JavaConverters._

/**
 * Widget laid out as rows of DocumentTemplateTableRow, with per-column weights.
 */
class DocumentTemplateTable(__id: UUID, parent: ModelElement) extends DocumentElement(__id, parent) {

	@ModelProperty(name = "Rows", elementType = classOf[com.dravivo.DocumentTemplateTableRow])
	private var rows: List[DocumentTemplateTableRow] = new ArrayList[DocumentTemplateTableRow]

	@ModelProperty(name = "Style")
	private var style: DocumentTemplateStyle = _

	@ModelProperty(name = "ColumnWeights", elementType = classOf[Int])
	private var columnWeights: List[Int] = new ArrayList[Int]

	@ModelProperty(name = "CellSpacing")
	private var cellSpacing: Int = _

	@ModelProperty(name = "CellPadding")
	private var cellPadding: Int = _

	def this(parent: ModelElement) = {
		this(null, parent)
	}

	def getRows = rows
	def setRows(rows: List[DocumentTemplateTableRow]) { this.rows = rows }

	def getStyle = style
	def setStyle(style: DocumentTemplateStyle) { this.style = style }

	def getColumnWeights = columnWeights
	def setColumnWeights(columnWeights: List[Int]) { this.columnWeights = columnWeights}

	def getCellSpacing = cellSpacing
	def setCellSpacing(cellSpacing: Int) { this.cellSpacing = cellSpacing }

	def getCellPadding = cellPadding
	def setCellPadding(cellPadding: Int) { this.cellPadding = cellPadding }

	/**
	 * Unmodifiable view of the current rows list: changes to that list show through, but a list
	 * passed later to setRows does not.
	 */
	def getRowsReadOnly = Collections.unmodifiableList(getRows)

	def getStyleValue = getStyle

	/**
	 * Works the same way as getRowsReadOnly. getColumnWeightIntegers builds a fresh boxed list
	 * from this view on each call.
	 */
	def getColumnWeightsReadOnly = Collections.unmodifiableList(getColumnWeights)

	def getCellSpacingValue = getCellSpacing

	def getCellPaddingValue = getCellPadding

	// Column weights as a list of boxed integers
	def getColumnWeightIntegers: List[java.lang.Integer] = getColumnWeightsReadOnly.asScala.map(i => new java.lang.Integer(i)).asJava

	/**
	 * Returns the weights themselves, not computed widths: weights [1, 2, 1] come back as [1, 2,
	 * 1].
	 */
	def getColumnWidths = getColumnWeightIntegers
}
