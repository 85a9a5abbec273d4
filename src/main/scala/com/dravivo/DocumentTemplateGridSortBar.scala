/*
 * Keeps a grid's sort criteria in a list that starts empty rather than null.
 */
package com.dravivo

import java.util._

import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelElementImpl
import com.dravivo.modelstorage.ModelProperty

/**
 * Model element holding an ordered list of DocumentTemplateGridSortItem entries.
 */
class DocumentTemplateGridSortBar(__id: UUID, parent: ModelElement) extends ModelElementImpl(__id, parent) {

	@ModelProperty(name = "SortItems", elementType = classOf[com.dravivo.DocumentTemplateGridSortItem])
	private var sortItems: List[DocumentTemplateGridSortItem] = new ArrayList[DocumentTemplateGridSortItem]
	
	def this(parent: ModelElement) = {
		this(null, parent)
	}

	def getSortItems = sortItems
	def setSortItems(sortItems: List[DocumentTemplateGridSortItem]) { this.sortItems = sortItems }
	
	/**
	 * Returns an unmodifiable view of the current list. Later changes to that list show through,
	 * but a list set afterwards through setSortItems does not.
	 */
	def getSortItemsReadOnly = Collections.unmodifiableList(getSortItems)
	
}
