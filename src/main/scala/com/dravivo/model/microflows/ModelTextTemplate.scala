package com.dravivo.model.microflows

import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage.{ModelElement, ModelProperty}

/** A translatable text of a microflow action. */
class ModelTextTemplate(container: ModelElement) extends ModelElement(container) {
  @ModelProperty(name = "Text")
  protected var text: ModelText = _

  def getText: ModelText = text
}
