/*
 * Abstract base for document elements that carry an attribute path string on top of the name from
 * DocumentElement; AttributePathReference extends it. The path starts null and is stored as given,
 * with no check.
 */
package com.dravivo

import java.util.UUID

import com.dravivo.modelstorage.{ ModelElement, ModelProperty }

abstract class AttributeWidget(uuid: UUID,element: ModelElement) extends DocumentElement(uuid, element) {
  def this(element: ModelElement) = this(null, element)
  @ModelProperty(name = "AttributePath")
  private var attributePath: String = null

  def getAttributePath: String = attributePath

  def setAttributePath(attributePath: String): Unit = {
    this.attributePath = attributePath
  }

  def getAttributePathValue: String = getAttributePath
}
