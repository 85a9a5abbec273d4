/*
 * Holds a data widget's control bar as model properties: a search button, an ordered list of added
 * buttons and a pointer to a default button. readNewButtons returns an unmodifiable view of the
 * live list rather than a copy.
 */
package com.dravivo

import com.dravivo.modelstorage.{ModelProperty, ModelElement}
import java.{util => javaUtil}

class DataControlBar(element: ModelElement) extends ModelElement(element) {
  @ModelProperty(name = "SearchButton")
  private var searchButton: EmptyDataWidget = _
  @ModelProperty(name = "NewButtons", elementType = classOf[ButtonElement])
  private var newButtons: javaUtil.List[ButtonElement] = new javaUtil.ArrayList[ButtonElement]
  /**
   * Declared with isPointer = true, unlike the other properties; the setter does not check that
   * the button appears in newButtons.
   */
  @ModelProperty(name = "DefaultButtonPointer", isPointer = true)
  private var defaultButtonPointer: ButtonElement = _

  def getSearchButton: EmptyDataWidget = searchButton

  def setSearchButton(searchButton: EmptyDataWidget): Unit = this.searchButton = searchButton

  def getNewButtons: javaUtil.List[ButtonElement] = newButtons

  def setNewButtons(newButtons: javaUtil.List[ButtonElement]): Unit = this.newButtons = newButtons

  def getDefaultButtonPointer: ButtonElement = defaultButtonPointer

  def setDefaultButtonPointer(defaultButtonPointer: ButtonElement): Unit = this.defaultButtonPointer = defaultButtonPointer

  def readSearchButton: EmptyDataWidget = getSearchButton

  def readNewButtons: javaUtil.List[ButtonElement] = javaUtil.Collections.unmodifiableList(getNewButtons)

  def readDefaultButtonPointer: ButtonElement = getDefaultButtonPointer

}
