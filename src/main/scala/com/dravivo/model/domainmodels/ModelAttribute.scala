package com.dravivo.model.domainmodels

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

/** An attribute of an entity. */
class ModelAttribute(container: ModelElement) extends ModelElement(container) {
  @ModelProperty(name = "Name")
  protected var name: String = _
  @ModelProperty(name = "GUID")
  protected var gUID: java.util.UUID = _
  @ModelProperty(name = "Type")
  protected var _type: ModelAttributeType = _
  @ModelProperty(name = "Value")
  protected var value: String = _

  def getName: String = name

  def getGUID: java.util.UUID = gUID

  def getType: ModelAttributeType = _type

  /** The default value of the attribute in new objects, as text; null for the type's own default. */
  def getValue: String = value
}
