/*
 * Gathers the parts a value expression may carry: a translatable text, a list of value objects, a
 * pointer to a data type, and plain strings for a primitive value, entity and attribute paths, a
 * form, a microflow, an image and an XPath constraint. Each part is an annotated model property
 * with a getter and a setter, and no method relates one field to another or checks which ones are
 * set. The object list is also offered as a read-only view, and every single-valued getter has an
 * alias.
 */
package com.dravivo

import java.util
import java.util.UUID

import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

class ValueExpression(uuid: UUID, element: ModelElement) extends ModelElementImpl(uuid, element) {
  def this(element: ModelElement) = this(null, element)

  @ModelProperty(name = "TranslatableValue")
  private var translatableValue: ModelText = _

  /**
   * Starts as an empty ArrayList rather than null, so getObjects returns null only after
   * setObjects is given null; elementType records ValueObject as the class of the list's members.
   */
  @ModelProperty(name = "Objects", elementType = classOf[ValueObject])
  private var objects: util.List[ValueObject] = new util.ArrayList[ValueObject]

  /**
   * This is the only property in the class whose annotation sets isPointer = true.
   */
  @ModelProperty(name = "TypePointer", isPointer = true)
  private var typePointer: DataType = _

  @ModelProperty(name = "PrimitiveValue")
  private var primitiveValue: String = _

  @ModelProperty(name = "EntityPath")
  private var entityPath: String = _

  @ModelProperty(name = "AttributePath")
  private var attributePath: String = _

  @ModelProperty(name = "Form")
  private var form: String = _

  @ModelProperty(name = "Microflow")
  private var microflow: String = _

  @ModelProperty(name = "Image")
  private var image: String = _

  @ModelProperty(name = "XPathConstraint")
  private var xPathConstraint: String = _

  def getTranslatableValue: ModelText =
    translatableValue

  def setTranslatableValue(translatableValue: ModelText): Unit = {
    this.translatableValue = translatableValue
  }

  def getObjects: util.List[ValueObject] =
    objects

  /**
   * Replaces the list reference itself, so a list obtained from an earlier getObjects call no
   * longer tracks this object's contents.
   */
  def setObjects(objects: util.List[ValueObject]): Unit = {
    this.objects = objects
  }

  def getTypePointer: DataType =
    typePointer

  def setTypePointer(typePointer: DataType): Unit = {
    this.typePointer = typePointer
  }

  def getPrimitiveValue: String =
    primitiveValue

  def setPrimitiveValue(primitiveValue: String): Unit = {
    this.primitiveValue = primitiveValue
  }

  def getEntityPath: String =
    entityPath

  def setEntityPath(entityPath: String): Unit = {
    this.entityPath = entityPath
  }

  def getAttributePath: String =
    attributePath

  def setAttributePath(attributePath: String): Unit = {
    this.attributePath = attributePath
  }

  def getForm: String =
    form

  def setForm(form: String): Unit = {
    this.form = form
  }

  def getMicroflow: String =
    microflow

  def setMicroflow(microflow: String): Unit = {
    this.microflow = microflow
  }

  def getImage: String =
    image

  def setImage(image: String): Unit = {
    this.image = image
  }

  def getXPathConstraint: String =
    xPathConstraint

  def setXPathConstraint(xPathConstraint: String): Unit = {
    this.xPathConstraint = xPathConstraint
  }

  /**
   * Wraps the current list with Collections.unmodifiableList. Writes through the view throw
   * UnsupportedOperationException, but changes made through getObjects still show in it. A list
   * swapped in later by setObjects is not seen by a view taken earlier, and the call throws
   * NullPointerException if the list was set to null.
   */
  def getObjectsReadOnly: util.List[ValueObject] =
    util.Collections.unmodifiableList(getObjects)

  // Aliases of the accessors above

  def getTranslatableValueAlias = getTranslatableValue
  def getTypePointerAlias = getTypePointer
  def getPrimitiveValueAlias = getPrimitiveValue
  def getEntityPathAlias = getEntityPath
  def getAttributePathAlias = getAttributePath
  def getFormAlias = getForm
  def getMicroflowAlias = getMicroflow
  def getImageAlias = getImage
  def getXPathConstraintAlias = getXPathConstraint
}
