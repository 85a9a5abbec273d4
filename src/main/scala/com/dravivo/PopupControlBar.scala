/*
 * Holds a popup's control bar: an ordered list of added buttons and a pointer to its close button.
 * readNewButtons wraps the live list in an unmodifiable view instead of copying it.
 */
package com.dravivo

import com.dravivo.modelstorage.{ModelProperty, ModelElement}
import java.{util => javaUtil}

class PopupControlBar(element: ModelElement) extends ModelElement(element) {
  @ModelProperty(name = "NewButtons", elementType = classOf[ButtonElement])
  private var newButtons: javaUtil.List[ButtonElement] = new javaUtil.ArrayList[ButtonElement]
  /**
   * Marked isPointer = true; the setter does not check that this button is in newButtons.
   */
  @ModelProperty(name = "CloseButtonPointer", isPointer = true)
  private var closeButtonPointer: ButtonElement = _

  def getNewButtons: javaUtil.List[ButtonElement] = newButtons

  def setNewButtons(newButtons: javaUtil.List[ButtonElement]): Unit = this.newButtons = newButtons

  def getCloseButtonPointer: ButtonElement = closeButtonPointer

  def setCloseButtonPointer(closeButtonPointer: ButtonElement): Unit = this.closeButtonPointer = closeButtonPointer

  def readNewButtons: javaUtil.List[ButtonElement] = javaUtil.Collections.unmodifiableList(getNewButtons)

  def readCloseButtonPointer: ButtonElement = getCloseButtonPointer

}
