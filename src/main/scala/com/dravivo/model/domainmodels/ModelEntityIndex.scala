/*
 * Keeps an index's GUID and the list of attributes it points to.
 */
package com.dravivo.model.domainmodels

import java.util

import com.dravivo.modelstorage
import com.dravivo.modelstorage.{ModelElement, ModelProperty}

class ModelEntityIndex(container: modelstorage.ModelElement)
  extends ModelElement(container) {

  @ModelProperty(name = "GUID")
  protected var gUID: java.util.UUID = _
  @ModelProperty(name = "AttributePointers", elementType = classOf[ModelAttribute], isPointer = true)
  protected var attributePointers: util.List[ModelAttribute] = new util.ArrayList[ModelAttribute]()

  def getGUID: java.util.UUID = gUID

  /**
   * The read-only view follows the live list, and add or remove on it throws
   * UnsupportedOperationException.
   */
  def getAttributePointers: util.List[ModelAttribute] = util.Collections.unmodifiableList(attributePointers)
}
