package com.dravivo.model.security

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

/** A role of a module; its qualified name is the module's name, a dot and its own. */
class ModelModuleRole(container: ModelElement) extends ModelElement(container) {
  @ModelProperty(name = "Name")
  protected var name: String = _

  def getName: String = name
}
