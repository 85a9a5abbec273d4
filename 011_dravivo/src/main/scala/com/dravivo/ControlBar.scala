package com.dravivo

import java.util
import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

class ControlBar(uuid: UUID, element: ModelElement) extends ModelElementImpl(uuid, element) {
  def this(element: ModelElement) = this(null, element)

  /**
   * elementType is given because the JVM erases the list's element type at runtime.
   */
  @ModelProperty(name = "NewButtons", elementType = classOf[ButtonDefinition])
  private var newButtons: util.List[ButtonDefinition] = new util.ArrayList[ButtonDefinition]

  @ModelProperty(name = "CloseButtonPointer", isPointer = true)
  private var closeButtonPointer: ButtonDefinition = _

  def getNewButtons: util.List[ButtonDefinition] =
    newButtons

  /**
   * Stores the caller's list itself, not a copy. Passing null here makes getNewButtonsReadOnly
   * throw NullPointerException.
   */
  def setNewButtons(newButtons: util.List[ButtonDefinition]): Unit = {
    this.newButtons = newButtons
  }

  def getCloseButtonPointer: ButtonDefinition =
    closeButtonPointer

  def setCloseButtonPointer(closeButtonPointer: ButtonDefinition): Unit = {
    this.closeButtonPointer = closeButtonPointer
  }

  /**
   * This is a view, so later changes to the list show through. Writes through the view throw
   * UnsupportedOperationException.
   */
  def getNewButtonsReadOnly: util.List[ButtonDefinition] =
    util.Collections.unmodifiableList(getNewButtons)

  // Aliases of the accessors above

  def getCloseButtonPointerAlias = getCloseButtonPointer
}
