/*
 * Describes one entity as a name, a GUID and a generalization, plus four child lists: attributes,
 * access rules, indexes and events. Each getter hands back the field itself, so callers read and
 * change the live model rather than a copy.
 */
package com.dravivo.model.domainmodels

import java.util

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

/** An entity of a domain model. */
class ModelEntity(container: ModelElement) extends ModelElement(container) {
  @ModelProperty(name = "Name")
  protected var name: String = _
  @ModelProperty(name = "GUID")
  protected var gUID: java.util.UUID = _
  /**
   * Stays null until set. ModelNoGeneralization stands for an entity with no parent, so a null
   * field and a no-generalization value are two different states.
   */
  @ModelProperty(name = "MaybeGeneralization")
  protected var maybeGeneralization: ModelMaybeGeneralization = _
  /**
   * Each of the four lists starts empty rather than null, so an entity with no attributes, rules,
   * indexes or events still gives lists that can be iterated.
   */
  @ModelProperty(name = "Attributes", elementType = classOf[ModelAttribute])
  protected var attributes: util.List[ModelAttribute] = new util.ArrayList[ModelAttribute]()
  @ModelProperty(name = "AccessRules", elementType = classOf[ModelAccessRule])
  protected var accessRules: util.List[ModelAccessRule] = new util.ArrayList[ModelAccessRule]()
  @ModelProperty(name = "Indexes", elementType = classOf[ModelEntityIndex])
  protected var indexes: util.List[ModelEntityIndex] = new util.ArrayList[ModelEntityIndex]()
  @ModelProperty(name = "Events", elementType = classOf[ModelEntityEvent])
  protected var events: util.List[ModelEntityEvent] = new util.ArrayList[ModelEntityEvent]()

  def getName: String = name

  def getGUID: java.util.UUID = gUID

  /** Whether the entity specializes another (ModelGeneralization) or not (ModelNoGeneralization), and its flags. */
  def getMaybeGeneralization: ModelMaybeGeneralization = maybeGeneralization

  def getAttributes: util.List[ModelAttribute] = attributes

  def getAccessRules: util.List[ModelAccessRule] = accessRules

  def getIndexes: util.List[ModelEntityIndex] = indexes

  def getEvents: util.List[ModelEntityEvent] = events
}
