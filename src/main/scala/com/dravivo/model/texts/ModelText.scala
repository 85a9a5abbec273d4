package com.dravivo.model.texts

import java.util

import com.dravivo.Translation
import com.dravivo.modelstorage.{ModelElement, ModelProperty}

/** A translatable text: one translation per language code. Its id is the key of the text. */
class ModelText(container: ModelElement) extends ModelElement(container) {
  @ModelProperty(name = "Items", elementType = classOf[Translation])
  protected var items: util.List[Translation] = new util.ArrayList[Translation]()

  def getItems: util.List[Translation] = items
}
