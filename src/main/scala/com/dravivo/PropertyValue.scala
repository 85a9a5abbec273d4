/*
 * Model element pairing a ValueExpression with a TypePointer to the PropertyType it fills in, each
 * with a getter, a setter and an Alias getter.
 */
package com.dravivo

import modelstorage._

class PropertyValue(element: ModelElement) extends ModelElement(element) {

  @ModelProperty(name = "Value")
  private var value: ValueExpression = null
  @ModelProperty(name = "TypePointer", isPointer = true)
  private var propertyType: PropertyType = null

  def getValue: ValueExpression = value

  /**
   * The parameter shadows the field, so this.value is needed to assign the field rather than the
   * parameter.
   */
  def setValue(value: ValueExpression) {
    this.value = value
  }

  def getPropertyType: PropertyType = propertyType

  def setPropertyType(value: PropertyType) {
    propertyType = value
  }

  def getValueAlias: ValueExpression = getValue

  def getPropertyTypeAlias: PropertyType = getPropertyType

}
