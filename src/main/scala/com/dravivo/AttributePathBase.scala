/*
 * Abstract widget base that stores one AttributePath string for its element, read and replaced
 * through a getter and a setter, with an alias getter returning the same value.
 */
package com.dravivo

import modelstorage._

abstract class AttributePathBase(element: ModelElement) extends Widget(element) {

  @ModelProperty(name = "AttributePath")
  private var attributePath: String = null

  def getAttributePath: String = attributePath

  def setAttributePath(value: String) {
    attributePath = value
  }

  def getAttributePathAlias: String = getAttributePath

}
