/*
 * Model element describing one property of an object type: its value DataType, key, category,
 * caption, description and an IsDefault flag. All fields start null or false, and each has a
 * getter, a setter and an Alias getter that returns the same value.
 */
package com.dravivo

import modelstorage._

class PropertyType(element: ModelElement) extends ModelElement(element) {

  @ModelProperty(name = "ValueType")
  private var valueType: DataType = null
  @ModelProperty(name = "PropertyKey")
  private var propertyKey: String = null
  @ModelProperty(name = "Category")
  private var category: String = null
  @ModelProperty(name = "Caption")
  private var caption: String = null
  @ModelProperty(name = "Description")
  private var description: String = null
  /**
   * The Scala field is named default, is read through isDefault and isDefaultAlias, and is stored
   * under the property name IsDefault.
   */
  @ModelProperty(name = "IsDefault")
  private var default: Boolean = false

  def getValueType: DataType = valueType

  def setValueType(value: DataType) {
    valueType = value
  }

  def getPropertyKey: String = propertyKey

  def setPropertyKey(value: String) {
    propertyKey = value
  }

  def getCategory: String = category

  def setCategory(value: String) {
    category = value
  }

  def getCaption: String = caption

  def setCaption(value: String) {
    caption = value
  }

  def getDescription: String = description

  def setDescription(value: String) {
    description = value
  }

  def isDefault(): Boolean = default

  def setDefault(value: Boolean) {
    default = value
  }

  /**
   * Alias getters delegate to the plain getters, so overriding a plain getter changes its alias
   * too.
   */
  def getValueTypeAlias: DataType = getValueType

  def getPropertyKeyAlias: String = getPropertyKey

  def getCategoryAlias: String = getCategory

  def getCaptionAlias: String = getCaption

  def getDescriptionAlias: String = getDescription

  def isDefaultAlias: Boolean = isDefault()

}
