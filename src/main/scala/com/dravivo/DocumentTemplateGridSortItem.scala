/*
 * Describes one sort criterion of a grid: an attribute path and a sort order, both null until set.
 * getSortAttribute and the Value-suffixed getters return the same fields as the plain getters.
 */
package com.dravivo

import java.util._

import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelElementImpl
import com.dravivo.modelstorage.ModelProperty
import com.dravivo.model.forms.ModelSortOrderType

class DocumentTemplateGridSortItem(__id: UUID, parent: ModelElement) extends ModelElementImpl(__id, parent) {

	@ModelProperty(name = "AttributePath")
	private var attributePath: String = _

	@ModelProperty(name = "SortOrder")
	private var sortOrder: ModelSortOrderType = _

	def this(parent: ModelElement) = {
		this(null, parent)
	}

	def getAttributePath = attributePath
	def setAttributePath(attributePath: String) { this.attributePath = attributePath }

	def getSortOrder = sortOrder
	def setSortOrder(sortOrder: ModelSortOrderType) { this.sortOrder = sortOrder }
	
	def getAttributePathValue = getAttributePath
	def getSortOrderValue = getSortOrder
	
	def getSortAttribute = getAttributePath
}
