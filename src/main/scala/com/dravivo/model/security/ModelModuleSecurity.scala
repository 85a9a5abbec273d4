package com.dravivo.model.security

import java.util

import com.dravivo.model.projects.ModelDocument
import com.dravivo.modelstorage.{ModelElement, ModelProperty}

/** A module's security: the module roles that entity access, microflows and pages refer to. */
class ModelModuleSecurity(container: ModelElement) extends ModelDocument(container) {
  @ModelProperty(name = "ModuleRoles", elementType = classOf[ModelModuleRole])
  protected var moduleRoles: util.List[ModelModuleRole] = new util.ArrayList[ModelModuleRole]()

  def getModuleRoles: util.List[ModelModuleRole] = moduleRoles
}
