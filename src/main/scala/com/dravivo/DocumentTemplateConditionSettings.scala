/*
 * Holds a list of ModelCondition values and an attribute string; DocumentTemplateTableRow keeps
 * one of these. The list starts empty and the attribute null. getAttributeValue and
 * getAttributePath both return the attribute unchanged.
 */
package com.dravivo

import java.{util => ju}
import java.util.UUID

import com.dravivo.model.enumerations.ModelCondition
import com.dravivo.modelstorage.{ ModelElement, ModelElementImpl, ModelProperty }

class DocumentTemplateConditionSettings(uuid: UUID,element: ModelElement) extends ModelElementImpl(uuid, element) {
  def this(element: ModelElement) = this(null, element)
  /**
   * The property is named NewConditions while the field is conditions; both getConditions and
   * getUnmodifiableConditions read this one field.
   */
  @ModelProperty(name = "NewConditions", elementType = classOf[ModelCondition])
  private var conditions: ju.List[ModelCondition] = new ju.ArrayList[ModelCondition]()

  @ModelProperty(name = "Attribute")
  private var attribute: String = null

  def getConditions: ju.List[ModelCondition] = conditions

  def setConditions(conditions: ju.List[ModelCondition]): Unit = {
    this.conditions = conditions
  }

  def getAttribute: String = attribute

  def setAttribute(attribute: String): Unit = {
    this.attribute = attribute
  }

  def getUnmodifiableConditions: ju.List[ModelCondition] = ju.Collections.unmodifiableList(getConditions)

  def getAttributeValue: String = getAttribute

  def getAttributePath: String = getAttribute
}
