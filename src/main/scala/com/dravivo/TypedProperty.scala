/*
 * Describes a typed property through three annotated fields, each with a getter, a setter and an
 * alias getter: a TypeKind, a list flag and an entity property string.
 */
package com.dravivo

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

class TypedProperty(uuid: UUID, element: ModelElement) extends ModelElementImpl(uuid, element) {
  def this(element: ModelElement) = this(null, element)

  @ModelProperty(name = "Type")
  private var `type`: TypeKind = _

  /**
   * The Scala field is named list, but the annotation maps it to the model name IsList; its
   * accessors are isList and setList, and the flag starts as false.
   */
  @ModelProperty(name = "IsList")
  private var list: Boolean = _

  @ModelProperty(name = "EntityProperty")
  private var entityProperty: String = _

  def getType: TypeKind =
    `type`

  def setType(`type`: TypeKind): Unit = {
    this.`type` = `type`
  }

  def isList: Boolean =
    list

  def setList(list: Boolean): Unit = {
    this.list = list
  }

  def getEntityProperty: String =
    entityProperty

  def setEntityProperty(entityProperty: String): Unit = {
    this.entityProperty = entityProperty
  }

  // Aliases of the accessors above

  def getTypeAlias = getType
  def isListAlias = isList
  def getEntityPropertyAlias = getEntityProperty
}
