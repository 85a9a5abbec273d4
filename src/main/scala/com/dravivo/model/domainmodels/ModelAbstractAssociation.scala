/*
 * Holds an association's stored properties as protected fields, each tagged with @ModelProperty to
 * name the property it maps to. Each field has a read-only getter. The class is abstract and has
 * no setters, so values must be set by subclasses or by code that reads the annotations.
 */
package com.dravivo.model.domainmodels

import com.dravivo.modelstorage
import com.dravivo.modelstorage.{ModelElement, ModelProperty}

abstract class ModelAbstractAssociation(container: modelstorage.ModelElement)
  extends ModelElement(container) {

  @ModelProperty(name = "DeleteBehavior")
  protected var deleteBehavior: ModelDeleteBehavior = _
  @ModelProperty(name = "GUID")
  protected var gUID: java.util.UUID = _
  @ModelProperty(name = "QualifiedName")
  protected var qualifiedName: String = _
  @ModelProperty(name = "UnqualifiedName")
  protected var unqualifiedName: String = _
  /**
   * isPointer = true marks only this field as a pointer property; like the others, it stays null
   * until assigned.
   */
  @ModelProperty(name = "ParentPointer", isPointer = true)
  protected var parentPointer: ModelEntity = _
  @ModelProperty(name = "Type")
  protected var _type: ModelAssociationType = _
  @ModelProperty(name = "Owner")
  protected var owner: ModelAssociationOwner = _

  def getDeleteBehavior: ModelDeleteBehavior = deleteBehavior

  def getGUID: java.util.UUID = gUID

  def getQualifiedName: String = qualifiedName

  def getUnqualifiedName: String = unqualifiedName

  def getParentPointer: ModelEntity = parentPointer

  def getType: ModelAssociationType = _type

  def getOwner: ModelAssociationOwner = owner
}
