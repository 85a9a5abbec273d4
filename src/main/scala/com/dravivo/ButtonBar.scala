/*
 * Model element holding an ordered list of button elements, exposed both as the live list and as a
 * read-only view of it.
 */
package com.dravivo

import java.{util => ju}
import java.util.Collections

import com.dravivo.modelstorage._
class ButtonBar (element: ModelElement) extends ModelElement (element) {
  @ModelProperty(name = "NewButtons", elementType = classOf[ButtonElement])
  private var newButtons: ju.List[ButtonElement] = new ju.ArrayList[ButtonElement]

  def getNewButtons: ju.List[ButtonElement] = this.newButtons

  def setNewButtons(newButtons:ju.List[ButtonElement]): Unit = this.newButtons = newButtons

  /**
   * The view reflects later edits to the current list, but any attempt to change the list through
   * the view throws.
   */
  def readNewButtons: ju.List[ButtonElement] = Collections.unmodifiableList(this.getNewButtons)

}
