package com.dravivo

import java.util
import java.util.Collections

import com.dravivo.modelstorage._
class ButtonBar (element: ModelElement) extends ModelElement (element) {
  /**
   * Starts as an empty list; the read view reflects later changes made via getNewButtons.
   */
  @ModelProperty(name = "NewButtons", elementType = classOf[ButtonElement])
  private var newButtons: util.List[ButtonElement] = new util.ArrayList[ButtonElement]

  def getNewButtons: util.List[ButtonElement] = this.newButtons

  def setNewButtons(newButtons:util.List[ButtonElement]): Unit = this.newButtons = newButtons

  def readNewButtons: util.List[ButtonElement] = Collections.unmodifiableList(this.getNewButtons)

}
