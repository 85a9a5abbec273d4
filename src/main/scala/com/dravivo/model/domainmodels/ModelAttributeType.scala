package com.dravivo.model.domainmodels

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

/** The type of an attribute; each kind of type is a subclass. */
abstract class ModelAttributeType(container: ModelElement) extends ModelElement(container)

class ModelAutoNumberAttributeType(container: ModelElement) extends ModelAttributeType(container)

class ModelBinaryAttributeType(container: ModelElement) extends ModelAttributeType(container)

class ModelBooleanAttributeType(container: ModelElement) extends ModelAttributeType(container)

class ModelCurrencyAttributeType(container: ModelElement) extends ModelAttributeType(container)

class ModelDateTimeAttributeType(container: ModelElement) extends ModelAttributeType(container) {
  /** Whether the value is shown in the user's time zone (true) or as stored (false). */
  @ModelProperty(name = "LocalizeDate")
  protected var localizeDate: Boolean = true

  def getLocalizeDate: Boolean = localizeDate
}

class ModelEnumerationAttributeType(container: ModelElement) extends ModelAttributeType(container) {
  /** The qualified name of the enumeration. */
  @ModelProperty(name = "Enumeration")
  protected var enumeration: String = _

  def getEnumeration: String = enumeration
}

class ModelFloatAttributeType(container: ModelElement) extends ModelAttributeType(container)

class ModelHashStringAttributeType(container: ModelElement) extends ModelAttributeType(container)

class ModelIntegerAttributeType(container: ModelElement) extends ModelAttributeType(container)

class ModelLongAttributeType(container: ModelElement) extends ModelAttributeType(container)

class ModelStringAttributeType(container: ModelElement) extends ModelAttributeType(container) {
  /** The maximum length; 0 for unlimited. */
  @ModelProperty(name = "Length")
  protected var length: Int = 200

  def getLength: Int = length
}
