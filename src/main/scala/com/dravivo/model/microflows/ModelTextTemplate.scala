package com.dravivo.model.microflows

import java.util

import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage.{ModelElement, ModelProperty}

/** A translatable text of a microflow action; its parameters (expressions) fill {0}, {1}, ... in order. */
class ModelTextTemplate(container: ModelElement) extends ModelElement(container) {
  @ModelProperty(name = "Text")
  protected var text: ModelText = _

  @ModelProperty(name = "Parameters", elementType = classOf[ModelTemplateParameter])
  protected var parameters: util.List[ModelTemplateParameter] = new util.ArrayList[ModelTemplateParameter]()

  def getText: ModelText = text

  def getParameters: util.List[ModelTemplateParameter] = parameters
}
