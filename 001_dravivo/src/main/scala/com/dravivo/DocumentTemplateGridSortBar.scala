package com.dravivo

import java.util._

import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelElementImpl
import com.dravivo.modelstorage.ModelProperty

/**
 * Model element holding an ordered list of SortItem entries.
 */
class SortBar(__id: UUID, parent: ModelElement) extends ModelElementImpl(__id, parent) {

	@ModelProperty(name = "SortItems", elementType = classOf[com.dravivo.SortItem])
	private var sortItems: List[SortItem] = new ArrayList[SortItem]
	
	def this(parent: ModelElement) = {
		this(null, parent)
	}

	def getSortItems = sortItems
	def setSortItems(sortItems: List[SortItem]) { this.sortItems = sortItems }
	
	/**
	 * The view tracks later changes to the current list but rejects writes. After setSortItems, an
	 * earlier view still shows the old list.
	 */
	def getSortItemsReadOnly = Collections.unmodifiableList(getSortItems)
	
}
