/*
 * Keeps a list of WidgetActionItem entries on a Widget subclass, starting empty. setItems swaps in
 * the caller's list, and getReadOnlyItems wraps whichever list is current in an unmodifiable view.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelProperty
import com.dravivo.modelstorage.ModelElement
import java.util.{List, ArrayList}
import java.util.UUID
import java.util.Collections

class ItemList(uuid:UUID, element:ModelElement) extends Widget(uuid, element)  {

  def this(element:ModelElement) = this(null, element)

	@ModelProperty(name = "Items", elementType = classOf[WidgetActionItem])
	private var items:List[WidgetActionItem] = new ArrayList[WidgetActionItem]()

	def getItems:List[WidgetActionItem] = this.items

	def setItems(items:List[WidgetActionItem]){
	  this.items = items
	}

  def getReadOnlyItems:List[WidgetActionItem] = Collections.unmodifiableList(this.getItems)

}
