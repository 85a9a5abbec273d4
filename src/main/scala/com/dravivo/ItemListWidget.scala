/*
 * Named widget that holds a mutable Java list of widget-action pairs, empty at construction.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelProperty
import java.util.ArrayList
import java.util.Collections
import java.util.List

class ItemListWidget(element: ModelElement) extends NamedWidget(element) {

  @ModelProperty(name = "Items", elementType = classOf[WidgetActionPair])
  private var items: List[WidgetActionPair] = new ArrayList[WidgetActionPair]()

  def getItems: List[WidgetActionPair] = items

  def setItems(items: List[WidgetActionPair]): Unit = this.items = items

  /**
   * Read-only view of the current list; changes made through getItems still show through it.
   */
  def readItems: List[WidgetActionPair] = Collections.unmodifiableList(getItems)

}
