package com.dravivo

import java.util
import java.util.UUID

import com.dravivo.model.enumerations.ModelCondition
import com.dravivo.modelstorage.{ ModelElement, ModelElementImpl, ModelProperty }

class ConditionSettings(uuid: UUID,element: ModelElement) extends ModelElementImpl(uuid, element) {
  def this(element: ModelElement) = this(null, element)
  /**
   * The annotation names this property "NewConditions", which differs from the field name, and
   * renaming the field does not change it.
   */
  @ModelProperty(name = "NewConditions", elementType = classOf[ModelCondition])
  private var conditions: util.List[ModelCondition] = new util.ArrayList[ModelCondition]()

  @ModelProperty(name = "Attribute")
  private var attribute: String = null

  def getConditions: util.List[ModelCondition] = conditions

  def setConditions(conditions: util.List[ModelCondition]): Unit = {
    this.conditions = conditions
  }

  def getAttribute: String = attribute

  def setAttribute(attribute: String): Unit = {
    this.attribute = attribute
  }

  /**
   * Gives a read-only view of the live list. If the list is null, this throws
   * NullPointerException.
   */
  def getUnmodifiableConditions: util.List[ModelCondition] = util.Collections.unmodifiableList(getConditions)

  def getAttributeValue: String = getAttribute
}
