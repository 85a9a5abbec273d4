package com.dravivo.model.microflows

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

/** An activity of a microflow that runs one action. */
class ModelActionActivity(container: ModelElement) extends ModelMicroflowObject(container) {
  @ModelProperty(name = "Caption")
  protected var caption: String = _

  @ModelProperty(name = "Action")
  protected var action: ModelMicroflowAction = _

  def getCaption: String = caption

  def getAction: ModelMicroflowAction = action
}
