package com.dravivo.model.microflows

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

/** Where a microflow ends; its return value is an expression (empty when it returns nothing). */
class ModelEndEvent(container: ModelElement) extends ModelMicroflowObject(container) {
  @ModelProperty(name = "ReturnValue")
  protected var returnValue: String = ""

  def getReturnValue: String = returnValue
}
