package com.dravivo.model.microflows

import java.util

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

/** The objects on a microflow's canvas: its parameters, events, activities and splits. */
class ModelMicroflowObjectCollection(container: ModelElement) extends ModelElement(container) {
  @ModelProperty(name = "Objects", elementType = classOf[ModelMicroflowObject])
  protected var objects: util.List[ModelMicroflowObject] = new util.ArrayList[ModelMicroflowObject]()

  def getObjects: util.List[ModelMicroflowObject] = objects
}
