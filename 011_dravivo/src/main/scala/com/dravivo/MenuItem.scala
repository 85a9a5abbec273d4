/*
 * Models a menu entry with three annotated properties: a translatable caption, an action and an
 * image string. Each property is read and written through its own getter and setter, and each
 * getter has an alias that returns the same value.
 */
package com.dravivo

import java.util.UUID

import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

class MenuItem(uuid: UUID, element: ModelElement) extends ModelElementImpl(uuid, element) {
  def this(element: ModelElement) = this(null, element)

  @ModelProperty(name = "Caption")
  private var caption: ModelText = _

  @ModelProperty(name = "Action")
  private var action: Action = _

  /**
   * The image is held as a plain String, not as a typed model object.
   */
  @ModelProperty(name = "Image")
  private var image: String = _

  def getCaption: ModelText =
    caption

  def setCaption(caption: ModelText): Unit = {
    this.caption = caption
  }

  def getAction: Action =
    action

  def setAction(action: Action): Unit = {
    this.action = action
  }

  def getImage: String =
    image

  def setImage(image: String): Unit = {
    this.image = image
  }

  // Aliases of the accessors above

  def getCaptionAlias = getCaption
  def getActionAlias = getAction
  def getImageAlias = getImage
}
