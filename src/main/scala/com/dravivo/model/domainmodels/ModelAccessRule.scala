package com.dravivo.model.domainmodels

import java.util

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

/**
 * What the module roles it names may do with the objects of an entity (those matching its XPath
 * constraint, or all): create, delete, and read or write each member.
 */
class ModelAccessRule(container: ModelElement) extends ModelElement(container) {
  @ModelProperty(name = "ModuleRoles", elementType = classOf[String])
  protected var moduleRoles: util.List[String] = new util.ArrayList[String]()
  @ModelProperty(name = "AllowCreate")
  protected var allowCreate: Boolean = _
  @ModelProperty(name = "AllowDelete")
  protected var allowDelete: Boolean = _
  @ModelProperty(name = "XPathConstraint")
  protected var xPathConstraint: String = _
  @ModelProperty(name = "DefaultMemberAccessRights")
  protected var defaultMemberAccessRights: ModelMemberAccessRights = ModelMemberAccessRights.NONE
  @ModelProperty(name = "MemberAccesses", elementType = classOf[ModelMemberAccess])
  protected var memberAccesses: util.List[ModelMemberAccess] = new util.ArrayList[ModelMemberAccess]()

  /** The qualified names of the module roles the rule applies to. */
  def getModuleRoles: util.List[String] = moduleRoles

  def getAllowCreate: Boolean = allowCreate

  def getAllowDelete: Boolean = allowDelete

  def getXPathConstraint: String = xPathConstraint

  /** The rights on the members that MemberAccesses does not name. */
  def getDefaultMemberAccessRights: ModelMemberAccessRights = defaultMemberAccessRights

  def getMemberAccesses: util.List[ModelMemberAccess] = memberAccesses
}

/** The rights of an access rule on one member: an attribute (by name) or an association (qualified). */
class ModelMemberAccess(container: ModelElement) extends ModelElement(container) {
  @ModelProperty(name = "Member")
  protected var member: String = _
  @ModelProperty(name = "AccessRights")
  protected var accessRights: ModelMemberAccessRights = ModelMemberAccessRights.NONE

  def getMember: String = member

  def getAccessRights: ModelMemberAccessRights = accessRights
}
