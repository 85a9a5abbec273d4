package com.dravivo

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

/** A search field on one attribute (path) of the searched entity. */
class AttributeCondition(element: ModelElement) extends ButtonElement(element) {
  @ModelProperty(name = "AttributePath")
  private var attributePath: String = _

  def getAttributePath: String = attributePath
  def setAttributePath(attributePath: String): Unit = this.attributePath = attributePath
  def getPathValue: String = getAttributePath
}
