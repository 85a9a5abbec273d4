package com.dravivo.model.domainmodels

import java.util

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

/** An entity of a domain model. */
class ModelEntity(container: ModelElement) extends ModelElement(container) {
  @ModelProperty(name = "Name")
  protected var name: String = _
  @ModelProperty(name = "GUID")
  protected var gUID: java.util.UUID = _
  @ModelProperty(name = "Attributes", elementType = classOf[ModelAttribute])
  protected var attributes: util.List[ModelAttribute] = new util.ArrayList[ModelAttribute]()

  def getName: String = name

  def getGUID: java.util.UUID = gUID

  def getAttributes: util.List[ModelAttribute] = attributes
}
