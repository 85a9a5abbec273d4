/*
 * Model element for one object value: a list of property values, starting empty, and a TypePointer
 * field holding an ObjectType, each with a getter and a setter plus a read-only or alias getter.
 */
package com.dravivo

import java.{util => ju}
import modelstorage._

class ObjectValue(element: ModelElement) extends ModelElement(element) {

  @ModelProperty(name = "Properties", elementType = classOf[PropertyValue])
  private var properties: ju.List[PropertyValue] = new ju.ArrayList()
  /**
   * Marked isPointer in its annotation, as the type fields of PropertyValue and ValueExpression
   * are too; the backticks are needed because type is a keyword.
   */
  @ModelProperty(name = "TypePointer", isPointer = true)
  private var `type`: ObjectType = null

  def getProperties: ju.List[PropertyValue] = properties

  def setProperties(value: ju.List[PropertyValue]) {
    properties = value
  }

  def getType: ObjectType = `type`

  def setType(value: ObjectType) {
    `type` = value
  }

  def getPropertiesReadOnly: ju.List[PropertyValue] = {
    ju.Collections.unmodifiableList(getProperties)
  }

  def getTypeAlias: ObjectType = getType

}
