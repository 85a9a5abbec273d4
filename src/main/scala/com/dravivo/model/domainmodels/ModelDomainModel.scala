/*
 * Holds a module's entities and associations as two separate lists of child elements; a
 * ModelAssociation only points at its child entity through ChildPointer, so it refers to an entity
 * without owning it.
 */
package com.dravivo.model.domainmodels

import java.util

import com.dravivo.model.projects.ModelDocument
import com.dravivo.modelstorage.{ModelElement, ModelProperty}

/** A module's domain model: its entities and the associations between them. */
class ModelDomainModel(container: ModelElement) extends ModelDocument(container) {
  /**
   * Both lists start empty rather than null.
   */
  @ModelProperty(name = "Entities", elementType = classOf[ModelEntity])
  protected var entities: util.List[ModelEntity] = new util.ArrayList[ModelEntity]()
  @ModelProperty(name = "Associations", elementType = classOf[ModelAssociation])
  protected var associations: util.List[ModelAssociation] = new util.ArrayList[ModelAssociation]()

  /**
   * Returns the stored list itself, not a copy, so changes made through it change the document.
   */
  def getEntities: util.List[ModelEntity] = entities

  def getAssociations: util.List[ModelAssociation] = associations
}
