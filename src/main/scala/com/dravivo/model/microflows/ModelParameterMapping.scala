package com.dravivo.model.microflows

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

/** The argument (an expression) a call passes for one parameter of the called microflow or Java action. */
class ModelParameterMapping(container: ModelElement) extends ModelElement(container) {
  @ModelProperty(name = "Parameter")
  protected var parameter: String = _

  @ModelProperty(name = "Argument")
  protected var argument: String = _

  def getParameter: String = parameter

  def getArgument: String = argument
}
