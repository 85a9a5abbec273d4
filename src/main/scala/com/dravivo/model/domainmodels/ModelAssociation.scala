package com.dravivo.model.domainmodels

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

/** An association: the parent (ParentPointer) refers to the child (ChildPointer), one object or a set. */
class ModelAssociation(container: ModelElement) extends ModelAbstractAssociation(container) {
  @ModelProperty(name = "ChildPointer", isPointer = true)
  protected var childPointer: ModelEntity = _

  def getChildPointer: ModelEntity = childPointer
}
