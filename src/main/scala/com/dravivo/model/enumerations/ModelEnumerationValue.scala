package com.dravivo.model.enumerations

import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage.{ModelElement, ModelProperty}

/** A value of an enumeration: its name (the stored value), its caption and its image ("Module.Image"). */
class ModelEnumerationValue(container: ModelElement) extends ModelElement(container) {
  @ModelProperty(name = "Name")
  protected var name: String = _
  @ModelProperty(name = "Caption")
  protected var caption: ModelText = _
  @ModelProperty(name = "Image")
  protected var image: String = _

  def getName: String = name

  def getCaption: ModelText = caption

  def getImage: String = image
}
