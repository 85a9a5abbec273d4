/*
 * Describes a data list's control bar: one search button, an ordered list of extra buttons and a
 * pointer to the default button.
 */
package com.dravivo

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}
import java.util.{Collections, List, UUID}

class ControlBarSettings(uuid: UUID, element: ModelElement) extends ModelElementImpl(uuid, element) {
  @ModelProperty(name = "SearchButton")
  private var searchButton: SearchButtonElement = _

  /**
   * Starts as an empty ArrayList; getNewButtonsView wraps it read-only, and that wrapper goes
   * stale if setNewButtons swaps in another list.
   */
  @ModelProperty(name = "NewButtons", elementType = classOf[ButtonElement])
  private var newButtons: List[ButtonElement] = new java.util.ArrayList[ButtonElement]()

  /**
   * Flagged isPointer in its annotation, unlike newButtons; nothing here checks that the button it
   * holds is one of newButtons, so removing a button from the list can leave this still holding
   * it.
   */
  @ModelProperty(name = "DefaultButtonPointer", isPointer = true)
  private var defaultButtonPointer: ButtonElement = _

  def getSearchButton: SearchButtonElement = this.searchButton

  def setSearchButton(searchButton: SearchButtonElement): Unit = this.searchButton = searchButton

  def getNewButtons: List[ButtonElement] = this.newButtons

  def setNewButtons(newButtons: List[ButtonElement]): Unit = this.newButtons = newButtons

  def getDefaultButtonPointer: ButtonElement = this.defaultButtonPointer

  def setDefaultButtonPointer(defaultButtonPointer: ButtonElement): Unit = this.defaultButtonPointer = defaultButtonPointer

  def getSearchButtonValue: SearchButtonElement = this.getSearchButton

  def getNewButtonsView: List[ButtonElement] = Collections.unmodifiableList(this.getNewButtons)

  def getDefaultButtonPointerValue: ButtonElement = this.getDefaultButtonPointer

  def this(element: ModelElement) = this(null, element)
}
