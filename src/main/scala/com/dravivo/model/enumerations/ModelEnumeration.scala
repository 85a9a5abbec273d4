/*
 * Keeps an enumeration's values as child elements in one list whose order is the model order; each
 * value holds its stored name, caption and image.
 */
package com.dravivo.model.enumerations

import java.util

import com.dravivo.model.projects.ModelDocument
import com.dravivo.modelstorage.{ModelElement, ModelProperty}

/** An enumeration: its values in model order. */
class ModelEnumeration(container: ModelElement) extends ModelDocument(container) {
  @ModelProperty(name = "Values", elementType = classOf[ModelEnumerationValue])
  protected var values: util.List[ModelEnumerationValue] = new util.ArrayList[ModelEnumerationValue]()

  def getValues: util.List[ModelEnumerationValue] = values
}
