package com.dravivo.model.texts

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

/** One system text: its key and its translations. */
class ModelSystemText(container: ModelElement) extends ModelElement(container) {
  @ModelProperty(name = "Key")
  protected var key: String = _
  @ModelProperty(name = "Text")
  protected var text: ModelText = _

  def getKey: String = key

  def getText: ModelText = text
}
