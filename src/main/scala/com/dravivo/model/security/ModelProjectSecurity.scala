/*
 * Keeps project-wide security as a project document, separate from each module's
 * ModelModuleSecurity; its user roles reach module roles by their qualified names.
 */
package com.dravivo.model.security

import java.util

import com.dravivo.model.projects.{ModelProjectDocument, ModelSecurityLevel}
import com.dravivo.modelstorage.{ModelElement, ModelProperty}

/** The project's security: its level, its user roles and the role of guest sessions. */
class ModelProjectSecurity(container: ModelElement) extends ModelProjectDocument(container) {
  /**
   * Starts at CHECKEVERYTHING and stays at that level unless another is set.
   */
  @ModelProperty(name = "SecurityLevel")
  protected var securityLevel: ModelSecurityLevel = ModelSecurityLevel.CHECKEVERYTHING
  @ModelProperty(name = "UserRoles", elementType = classOf[ModelUserRole])
  protected var userRoles: util.List[ModelUserRole] = new util.ArrayList[ModelUserRole]()
  /**
   * A role name held as a string, not a ModelUserRole; null until set.
   */
  @ModelProperty(name = "GuestUserRole")
  protected var guestUserRole: String = _

  def getSecurityLevel: ModelSecurityLevel = securityLevel

  def getUserRoles: util.List[ModelUserRole] = userRoles

  def getGuestUserRole: String = guestUserRole
}
