/*
 * Describes a data type in the model. It holds enumeration values, translations and allowed
 * attribute types as lists; links to an object type, a return type, a reference type, a path and a
 * path type; and flags such as list, multiline and required. Each field carries a @ModelProperty
 * name, and the list fields also name their element class. Plain getters and setters read and
 * replace the fields directly. The Alias getters return the same values, and the ReadOnly getters
 * wrap the current list in an unmodifiable view.
 */
package com.dravivo

import com.dravivo.model.domainmodels.ModelAttributeType
import java.{util => ju}
import modelstorage._

class DataType(element: ModelElement) extends ModelElement(element) {

  /**
   * The three list fields start as empty ArrayLists, so their getters return a non-null list until
   * a setter replaces it; the other references start as null and the booleans as false.
   */
  @ModelProperty(name = "EnumerationValues", elementType = classOf[EnumerationValue])
  private var enumerationValues: ju.List[EnumerationValue] = new ju.ArrayList()
  @ModelProperty(name = "ObjectType")
  private var objectType: ObjectType = null
  @ModelProperty(name = "ReturnType")
  private var returnType: ReturnType = null
  @ModelProperty(name = "Translations", elementType = classOf[Translation])
  private var translations: ju.List[Translation] = new ju.ArrayList()
  /**
   * Written in backticks because type is a Scala keyword; the getter and setter below expose it as
   * getType and setType.
   */
  @ModelProperty(name = "Type")
  private var `type`: ReferenceType = null
  @ModelProperty(name = "IsList")
  private var list: Boolean = false
  @ModelProperty(name = "EntityProperty")
  private var entityProperty: String = null
  @ModelProperty(name = "AllowNonPersistableEntities")
  private var allowNonPersistableEntities: Boolean = false
  @ModelProperty(name = "IsPath")
  private var path: Path = null
  @ModelProperty(name = "PathType")
  private var pathType: PathType = null
  @ModelProperty(name = "ParameterIsList")
  private var parameterIsList: Boolean = false
  @ModelProperty(name = "Multiline")
  private var multiline: Boolean = false
  @ModelProperty(name = "DefaultValue")
  private var defaultValue: String = null
  @ModelProperty(name = "Required")
  private var required: Boolean = false
  @ModelProperty(name = "AllowedTypes", elementType = classOf[ModelAttributeType])
  private var allowedTypes: ju.List[ModelAttributeType] = new ju.ArrayList()

  def getEnumerationValues: ju.List[EnumerationValue] = enumerationValues

  /**
   * Stores the given list itself rather than a copy, so later changes the caller makes to it show
   * through the getter.
   */
  def setEnumerationValues(value: ju.List[EnumerationValue]) {
    enumerationValues = value
  }

  def getObjectType: ObjectType = objectType

  def setObjectType(value: ObjectType) {
    objectType = value
  }

  def getReturnType: ReturnType = returnType

  def setReturnType(value: ReturnType) {
    returnType = value
  }

  def getTranslations: ju.List[Translation] = translations

  def setTranslations(value: ju.List[Translation]) {
    translations = value
  }

  def getType: ReferenceType = `type`

  def setType(value: ReferenceType) {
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

  def isAllowNonPersistableEntities(): Boolean = allowNonPersistableEntities

  def setAllowNonPersistableEntities(value: Boolean) {
    allowNonPersistableEntities = value
  }

  def getPath: Path = path

  def setPath(value: Path) {
    path = value
  }

  def getPathType: PathType = pathType

  def setPathType(value: PathType) {
    pathType = value
  }

  def isParameterIsList(): Boolean = parameterIsList

  def setParameterIsList(value: Boolean) {
    parameterIsList = value
  }

  def isMultiline(): Boolean = multiline

  def setMultiline(value: Boolean) {
    multiline = value
  }

  def getDefaultValue: String = defaultValue

  def setDefaultValue(value: String) {
    defaultValue = value
  }

  def isRequired(): Boolean = required

  def setRequired(value: Boolean) {
    required = value
  }

  def getAllowedTypes: ju.List[ModelAttributeType] = allowedTypes

  def setAllowedTypes(value: ju.List[ModelAttributeType]) {
    allowedTypes = value
  }

  /**
   * Wraps whatever list the field holds at call time in a view that rejects changes; edits made
   * through getEnumerationValues still appear in it, and if the field was set to null the wrap
   * throws NullPointerException.
   */
  def getEnumerationValuesReadOnly: ju.List[EnumerationValue] = {
    ju.Collections.unmodifiableList(getEnumerationValues)
  }

  /**
   * Each Alias getter below calls its plain getter and returns the same value, so overriding the
   * plain getter changes the alias as well.
   */
  def getObjectTypeAlias: ObjectType = getObjectType

  def getReturnTypeAlias: ReturnType = getReturnType

  def getTranslationsReadOnly: ju.List[Translation] = {
    ju.Collections.unmodifiableList(getTranslations)
  }

  def getTypeAlias: ReferenceType = getType

  def isListAlias: Boolean = isList()

  def getEntityPropertyAlias: String = getEntityProperty

  def isAllowNonPersistableEntitiesAlias: Boolean = isAllowNonPersistableEntities()

  def getPathAlias: Path = getPath

  def getPathTypeAlias: PathType = getPathType

  def isParameterIsListAlias: Boolean = isParameterIsList()

  def isMultilineAlias: Boolean = isMultiline()

  def getDefaultValueAlias: String = getDefaultValue

  def isRequiredAlias: Boolean = isRequired()

  def getAllowedTypesReadOnly: ju.List[ModelAttributeType] = {
    ju.Collections.unmodifiableList(getAllowedTypes)
  }

}
