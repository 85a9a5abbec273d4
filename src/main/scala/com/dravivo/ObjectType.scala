/*
 * Model element holding the list of property types that make up an object type; the list starts
 * empty, and the ReadOnly getter wraps it in an unmodifiable view.
 */
package com.dravivo

import java.{util => ju}
import modelstorage._

class ObjectType(element: ModelElement) extends ModelElement(element) {

  @ModelProperty(name = "PropertyTypes", elementType = classOf[PropertyType])
  private var propertyTypes: ju.List[PropertyType] = new ju.ArrayList()

  def getPropertyTypes: ju.List[PropertyType] = propertyTypes

  def setPropertyTypes(value: ju.List[PropertyType]) {
    propertyTypes = value
  }

  def getPropertyTypesReadOnly: ju.List[PropertyType] = {
    ju.Collections.unmodifiableList(getPropertyTypes)
  }

}
