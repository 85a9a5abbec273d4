package com.dravivo.model.datasets

import java.util

import com.dravivo.model.projects.ModelProject
import com.dravivo.model.security.ModelProjectSecurity
import com.dravivo.modelstorage.{ModelElement, ModelProperty}

/** Who may use a data set: one entry per module role. */
class ModelDataSetAccess(container: ModelElement) extends ModelElement(container) {
  @ModelProperty(name = "ModuleRoleAccessList", elementType = classOf[ModelDataSetModuleRoleAccess])
  protected var moduleRoleAccessList: util.List[ModelDataSetModuleRoleAccess] = new util.ArrayList[ModelDataSetModuleRoleAccess]()

  def getModuleRoleAccessList: util.List[ModelDataSetModuleRoleAccess] = moduleRoleAccessList
}

/** What a module role (qualified name) may use of a data set: per parameter, the constraints that apply. */
class ModelDataSetModuleRoleAccess(container: ModelElement) extends ModelElement(container) {
  @ModelProperty(name = "ModuleRole")
  protected var moduleRole: String = _
  @ModelProperty(name = "ParameterAccessList", elementType = classOf[ModelDataSetParameterAccess])
  protected var parameterAccessList: util.List[ModelDataSetParameterAccess] = new util.ArrayList[ModelDataSetParameterAccess]()

  /** The names of the project's user roles that hold this module role. */
  def getAllowedUserRoles: util.List[String] = {
    val result = new util.ArrayList[String]()
    var element = getContainer()
    while (element != null && !element.isInstanceOf[ModelProject]) element = element.getContainer()
    if (element != null) element.asInstanceOf[ModelProject].getProjectDocuments.forEach {
      case security: ModelProjectSecurity => security.getUserRoles.forEach(role => if (role.getModuleRoles.contains(moduleRole)) result.add(role.getName))
      case _ =>
    }
    result
  }

  def getParameterAccessList: util.List[ModelDataSetParameterAccess] = parameterAccessList
}

/** The constraints a module role may use for one parameter. */
class ModelDataSetParameterAccess(container: ModelElement) extends ModelElement(container) {
  @ModelProperty(name = "ParameterName")
  protected var parameterName: String = _
  @ModelProperty(name = "ConstraintAccessList", elementType = classOf[ModelDataSetConstraintAccess])
  protected var constraintAccessList: util.List[ModelDataSetConstraintAccess] = new util.ArrayList[ModelDataSetConstraintAccess]()

  def getParameterName: String = parameterName

  def getConstraintAccessList: util.List[ModelDataSetConstraintAccess] = constraintAccessList
}

/**
 * One constraint (by its id), enumeration value or boolean value ("true"/"false") of a parameter,
 * enabled or not for the module role; "(empty)" / "(not empty)" stand for the empty value.
 */
class ModelDataSetConstraintAccess(container: ModelElement) extends ModelElement(container) {
  @ModelProperty(name = "Enabled")
  protected var enabled: Boolean = false
  @ModelProperty(name = "ConstraintText")
  protected var constraintText: String = _
  @ModelProperty(name = "Constraint", isPointer = true)
  protected var constraintPointer: ModelDataSetParameterConstraint = _

  def getEnabled: Boolean = enabled

  def getConstraintText: String = constraintText

  def getConstraintPointer: ModelDataSetParameterConstraint = constraintPointer
}
