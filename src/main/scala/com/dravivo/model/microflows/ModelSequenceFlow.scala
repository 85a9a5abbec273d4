package com.dravivo.model.microflows

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

/** A flow from one microflow object to the next; the case value tells a split's flows apart. */
class ModelSequenceFlow(container: ModelElement) extends ModelElement(container) {
  @ModelProperty(name = "Origin", isPointer = true)
  protected var origin: ModelMicroflowObject = _

  @ModelProperty(name = "Destination", isPointer = true)
  protected var destination: ModelMicroflowObject = _

  @ModelProperty(name = "CaseValue")
  protected var caseValue: String = ""

  def getOrigin: ModelMicroflowObject = origin

  def getDestination: ModelMicroflowObject = destination

  def getCaseValue: String = caseValue
}
