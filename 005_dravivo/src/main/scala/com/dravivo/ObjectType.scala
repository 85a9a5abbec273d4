package com.dravivo

import java.util
import modelstorage._

class ObjectType(element: ModelElement) extends ModelElement(element) {

  @ModelProperty(name = "PropertyTypes", elementType = classOf[PropertyType])
  private var propertyTypes: util.List[PropertyType] = new util.ArrayList()

  def getPropertyTypes: util.List[PropertyType] = propertyTypes

  def setPropertyTypes(value: util.List[PropertyType]) {
    propertyTypes = value
  }

  /**
   * A view, not a copy: edits through getPropertyTypes still show, and a null list makes this
   * throw.
   */
  def getPropertyTypesReadOnly: util.List[PropertyType] = {
    util.Collections.unmodifiableList(getPropertyTypes)
  }

}
