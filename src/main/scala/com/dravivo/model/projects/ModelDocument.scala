package com.dravivo.model.projects

import java.util.UUID

import com.dravivo.modelstorage.{ModelElementImpl, ModelElement, ModelProperty}

/** A document of a module; its qualified name is the module's name, a dot and its own name. */
abstract class ModelDocument(uuid: UUID, container: ModelElement) extends ModelElementImpl(uuid, container) {
  def this(container: ModelElement) = this(null, container)

  @ModelProperty(name = "Name")
  protected var name: String = _

  def getName: String = name

  def getModule: ModelModule = {
    var element = getContainer()
    while (element != null && !element.isInstanceOf[ModelModule]) element = element.getContainer()
    element.asInstanceOf[ModelModule]
  }

  def getQualifiedName: String = if (getModule == null) name else getModule.getName + "." + name
}
