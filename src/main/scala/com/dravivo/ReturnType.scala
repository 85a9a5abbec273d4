/*
 * Model element describing a return type: a TypeKind, an IsList flag and an EntityProperty string,
 * each with a getter, a setter and an Alias getter that delegates to the getter.
 */
package com.dravivo

import modelstorage._

class ReturnType(element: ModelElement) extends ModelElement(element) {

  /**
   * Backticks let the keyword type serve as the field name; it starts null, as entityProperty
   * does, while list starts false.
   */
  @ModelProperty(name = "Type")
  private var `type`: TypeKind = null
  @ModelProperty(name = "IsList")
  private var list: Boolean = false
  @ModelProperty(name = "EntityProperty")
  private var entityProperty: String = null

  def getType: TypeKind = `type`

  def setType(value: TypeKind) {
    `type` = value
  }

  def isList(): Boolean = list

  def setList(value: Boolean) {
    list = value
  }

  def getEntityProperty: String = entityProperty

  def setEntityProperty(value: String) {
    entityProperty = value
  }

  def getTypeAlias: TypeKind = getType

  def isListAlias: Boolean = isList()

  def getEntityPropertyAlias: String = getEntityProperty

}
