package com.dravivo.model.security

import java.util

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

/** A user role of the project: the module roles (qualified names) it holds. */
class ModelUserRole(container: ModelElement) extends ModelElement(container) {
  @ModelProperty(name = "Name")
  protected var name: String = _
  @ModelProperty(name = "ModuleRoles", elementType = classOf[String])
  protected var moduleRoles: util.List[String] = new util.ArrayList[String]()

  def getName: String = name

  def getModuleRoles: util.List[String] = moduleRoles

  /** A user role is named by its name, as the client reads it. */
  override def toString: String = name
}
