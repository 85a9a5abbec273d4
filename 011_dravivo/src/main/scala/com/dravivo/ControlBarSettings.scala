package com.dravivo

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}
import java.util.{Collections, List, UUID}

class ControlBarSettings(uuid: UUID, element: ModelElement) extends ModelElementImpl(uuid, element) {
  @ModelProperty(name = "SearchButton")
  private var searchButton: SearchButtonElement = _

  /**
   * Empty by default. setNewButtons stores the caller's list, and getNewButtonsView wraps that
   * same list read-only.
   */
  @ModelProperty(name = "NewButtons", elementType = classOf[ButtonDefinition])
  private var newButtons: List[ButtonDefinition] = new java.util.ArrayList[ButtonDefinition]()

  /**
   * The only property here flagged as a pointer. Nothing in this class checks that it is one of
   * newButtons.
   */
  @ModelProperty(name = "DefaultButtonPointer", isPointer = true)
  private var defaultButtonPointer: ButtonDefinition = _

  def getSearchButton: SearchButtonElement = this.searchButton

  def setSearchButton(searchButton: SearchButtonElement): Unit = this.searchButton = searchButton

  def getNewButtons: List[ButtonDefinition] = this.newButtons

  def setNewButtons(newButtons: List[ButtonDefinition]): Unit = this.newButtons = newButtons

  def getDefaultButtonPointer: ButtonDefinition = this.defaultButtonPointer

  def setDefaultButtonPointer(defaultButtonPointer: ButtonDefinition): Unit = this.defaultButtonPointer = defaultButtonPointer

  def getSearchButtonValue: SearchButtonElement = this.getSearchButton

  def getNewButtonsView: List[ButtonDefinition] = Collections.unmodifiableList(this.getNewButtons)

  def getDefaultButtonPointerValue: ButtonDefinition = this.getDefaultButtonPointer

  def this(element: ModelElement) = this(null, element)
}
