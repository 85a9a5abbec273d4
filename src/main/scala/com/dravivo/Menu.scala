package com.dravivo

import java.util.Collections
import com.dravivo.modelstorage.ModelProperty

/**
 * Defines an application menu.
 */
class Menu(element : com.dravivo.modelstorage.ModelElement) extends com.dravivo.modelstorage.ModelElement(element) {
  
  /**
   * Top level menu items.
   */
  @ModelProperty(name = "Items", elementType = classOf[MenuItem])
  private var items : java.util.List[MenuItem] = new java.util.ArrayList[MenuItem]
  
  /**
   * Top level menu items.
   */
  def getItems : java.util.List[MenuItem] = {
    // Returns the live list; edits here change the menu directly.
    return items
  }
  
  /**
   * Top level menu items.
   */
  def setItems(items : java.util.List[MenuItem]) : Unit = {
    this.items = items
  }
  def readItems : java.util.List[MenuItem] = {
    // A read-only view, not a snapshot: later changes made through getItems still show in it.
    return Collections.unmodifiableList(this.getItems)
  }
}
