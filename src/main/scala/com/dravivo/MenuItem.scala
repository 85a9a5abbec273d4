package com.dravivo

import java.util.Collections
import com.dravivo.modelstorage.ModelProperty
import com.dravivo.model.texts.ModelText

/**
 * Menu item within a client profile
 */
class MenuItem(element : com.dravivo.modelstorage.ModelElement) extends com.dravivo.modelstorage.ModelElement(element) {
  
  /**
   * The action executed when the menu item is clicked
   */
  @ModelProperty(name = "Action")
  private var action : ModelElementBase = null
  /**
   * The caption of the menu item.
   */
  @ModelProperty(name = "Caption")
  private var caption : ModelText = null
  /**
   * Child menu items.
   */
  @ModelProperty(name = "Items", elementType = classOf[MenuItem])
  private var items : java.util.List[MenuItem] = new java.util.ArrayList[MenuItem]
  /**
   * The identifier of the icon that should be displayed.
   */
  @ModelProperty(name = "Image")
  private var image : String = null
  
  /**
   * The action executed when the menu item is clicked
   */
  def getAction : ModelElementBase = {
    return action
  }
  
  /**
   * The action executed when the menu item is clicked
   */
  def setAction(action : ModelElementBase) : Unit = {
    this.action = action
  }
  
  /**
   * The caption of the menu item.
   */
  def getCaption : ModelText = {
    return caption
  }
  
  /**
   * The caption of the menu item.
   */
  def setCaption(caption : ModelText) : Unit = {
    this.caption = caption
  }
  
  /**
   * Child menu items.
   */
  def getItems : java.util.List[MenuItem] = {
    // Returns the live list, so adding or removing items here changes this menu item's children
    // directly.
    return items
  }
  
  /**
   * Child menu items.
   */
  def setItems(items : java.util.List[MenuItem]) : Unit = {
    // Keeps the caller's list itself, not a copy, so later edits the caller makes to it show up
    // here.
    this.items = items
  }
  
  /**
   * The identifier of the icon that should be displayed.
   */
  def getImage : String = {
    return image
  }
  
  /**
   * The identifier of the icon that should be displayed.
   */
  def setImage(image : String) : Unit = {
    this.image = image
  }
  /**
   * The read methods return what the getters return; only readItems differs, by wrapping the list.
   */
  def readAction : ModelElementBase = {
    return this.getAction
  }
  def readCaption : ModelText = {
    return this.getCaption
  }
  def readItems : java.util.List[MenuItem] = {
    // A read-only view over the current list, not a snapshot. Writing through it throws
    // UnsupportedOperationException, and it throws NullPointerException if items was set to null.
    return Collections.unmodifiableList(this.getItems)
  }
  def readImage : String = {
    return this.getImage
  }
}
