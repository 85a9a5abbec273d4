/*
 * Holds a control bar's buttons: an owned list of new buttons and a pointer to the close button.
 * It offers a getter and a setter for each, plus a read-only view of the list.
 */
package com.dravivo

import java.{util => ju}
import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

class ControlBar(uuid: UUID, element: ModelElement) extends ModelElementImpl(uuid, element) {
  def this(element: ModelElement) = this(null, element)

  /**
   * Starts empty rather than null; setNewButtons replaces the whole list reference.
   */
  @ModelProperty(name = "NewButtons", elementType = classOf[ButtonElement])
  private var newButtons: ju.List[ButtonElement] = new ju.ArrayList[ButtonElement]

  @ModelProperty(name = "CloseButtonPointer", isPointer = true)
  private var closeButtonPointer: ButtonElement = _

  def getNewButtons: ju.List[ButtonElement] =
    newButtons

  def setNewButtons(newButtons: ju.List[ButtonElement]): Unit = {
    this.newButtons = newButtons
  }

  def getCloseButtonPointer: ButtonElement =
    closeButtonPointer

  def setCloseButtonPointer(closeButtonPointer: ButtonElement): Unit = {
    this.closeButtonPointer = closeButtonPointer
  }

  /**
   * Returns an unmodifiable view of the current list; later changes made through getNewButtons
   * show in it, but a list swapped in by setNewButtons does not.
   */
  def getNewButtonsReadOnly: ju.List[ButtonElement] =
    ju.Collections.unmodifiableList(getNewButtons)

  // Aliases of the accessors above

  def getCloseButtonPointerAlias = getCloseButtonPointer
}
