/*
 * Model element holding the value given for a property. It holds a translatable text, a list of
 * object values and a TypePointer to its DataType, plus strings for a primitive value, entity
 * path, attribute path, form, microflow, image and XPath constraint. Each field has a getter and a
 * setter. Each field also has an Alias getter, except the objects list, which has a ReadOnly
 * getter returning an unmodifiable view.
 */
package com.dravivo

import com.dravivo.model.texts.ModelText
import java.{util => ju}
import modelstorage._

class ValueExpression(element: ModelElement) extends ModelElement(element) {

  @ModelProperty(name = "TranslatableValue")
  private var translatableValue: ModelText = null
  /**
   * Starts as an empty ArrayList while every other field starts null, so getObjects returns a
   * non-null list until setObjects replaces it.
   */
  @ModelProperty(name = "Objects", elementType = classOf[ObjectValue])
  private var objects: ju.List[ObjectValue] = new ju.ArrayList()
  /**
   * Marked isPointer, unlike the ValueType field of PropertyType, which also holds a DataType.
   */
  @ModelProperty(name = "TypePointer", isPointer = true)
  private var `type`: DataType = null
  @ModelProperty(name = "PrimitiveValue")
  private var primitiveValue: String = null
  @ModelProperty(name = "EntityPath")
  private var entityPath: String = null
  @ModelProperty(name = "AttributePath")
  private var attributePath: String = null
  @ModelProperty(name = "Form")
  private var form: String = null
  @ModelProperty(name = "Microflow")
  private var microflow: String = null
  @ModelProperty(name = "Image")
  private var image: String = null
  @ModelProperty(name = "XPathConstraint")
  private var xPathConstraint: String = null

  def getTranslatableValue: ModelText = translatableValue

  def setTranslatableValue(value: ModelText) {
    translatableValue = value
  }

  def getObjects: ju.List[ObjectValue] = objects

  def setObjects(value: ju.List[ObjectValue]) {
    objects = value
  }

  def getType: DataType = `type`

  def setType(value: DataType) {
    `type` = value
  }

  def getPrimitiveValue: String = primitiveValue

  def setPrimitiveValue(value: String) {
    primitiveValue = value
  }

  def getEntityPath: String = entityPath

  def setEntityPath(value: String) {
    entityPath = value
  }

  def getAttributePath: String = attributePath

  def setAttributePath(value: String) {
    attributePath = value
  }

  def getForm: String = form

  def setForm(value: String) {
    form = value
  }

  def getMicroflow: String = microflow

  def setMicroflow(value: String) {
    microflow = value
  }

  def getImage: String = image

  def setImage(value: String) {
    image = value
  }

  def getXPathConstraint: String = xPathConstraint

  def setXPathConstraint(value: String) {
    xPathConstraint = value
  }

  def getTranslatableValueAlias: ModelText = getTranslatableValue

  /**
   * The view reflects later changes to the list held at call time but rejects edits, and throws
   * NullPointerException if setObjects stored null.
   */
  def getObjectsReadOnly: ju.List[ObjectValue] = {
    ju.Collections.unmodifiableList(getObjects)
  }

  def getTypeAlias: DataType = getType

  def getPrimitiveValueAlias: String = getPrimitiveValue

  def getEntityPathAlias: String = getEntityPath

  def getAttributePathAlias: String = getAttributePath

  def getFormAlias: String = getForm

  def getMicroflowAlias: String = getMicroflow

  def getImageAlias: String = getImage

  def getXPathConstraintAlias: String = getXPathConstraint

}
