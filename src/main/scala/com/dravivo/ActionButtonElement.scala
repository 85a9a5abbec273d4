/*
 * Holds a button's caption, action element and image string as ModelProperty-tagged fields, each
 * returned unchanged by its read accessor and null until set.
 */
package com.dravivo

import com.dravivo.modelstorage.{ModelProperty, ModelElement}
import com.dravivo.model.texts.ModelText

class ActionButtonElement(element: ModelElement) extends ModelElement(element) {
  @ModelProperty(name = "Caption") var caption: ModelText = _
  @ModelProperty(name = "Action") var action: ModelElementBase = _
  @ModelProperty(name = "Image") var image: String = _

  def readCaption = caption
  def readAction = action
  def readImage = image

}
