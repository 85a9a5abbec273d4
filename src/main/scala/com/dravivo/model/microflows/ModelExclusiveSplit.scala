package com.dravivo.model.microflows

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

/**
 * A decision: the microflow goes on along the outgoing flow whose case value is the value of the
 * split condition (an expression; "true"/"false" for a boolean one).
 */
class ModelExclusiveSplit(container: ModelElement) extends ModelMicroflowObject(container) {
  @ModelProperty(name = "Caption")
  protected var caption: String = _

  @ModelProperty(name = "SplitCondition")
  protected var splitCondition: String = _

  def getCaption: String = caption

  def getSplitCondition: String = splitCondition
}
