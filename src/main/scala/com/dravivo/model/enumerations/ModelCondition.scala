package com.dravivo.model.enumerations

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

/** A condition on an enumeration value: when the attribute has this value, the element is shown. */
class ModelCondition(container: ModelElement) extends ModelElement(container) {
  @ModelProperty(name = "AttributeValue")
  protected var attributeValue: String = _
  @ModelProperty(name = "EditableVisible")
  protected var editableVisible: Boolean = _

  def getAttributeValue: String = attributeValue

  def getEditableVisible: Boolean = editableVisible
}
