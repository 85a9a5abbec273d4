package com.dravivo.model.microflows

import java.util

import com.dravivo.model.projects.ModelDocument
import com.dravivo.modelstorage.{ModelElement, ModelProperty}

/** A microflow document. */
class ModelMicroflow(container: ModelElement) extends ModelDocument(container) {
  @ModelProperty(name = "AllowedModuleRoles", elementType = classOf[String])
  protected var allowedModuleRoles: util.List[String] = new util.ArrayList[String]()

  /** The qualified names of the module roles that may call the microflow from the client. */
  def getModelerAllowedUserRoles(): util.List[String] = allowedModuleRoles
}
