/*
 * Stores an object type, a name and a GUID, each bound to a ModelProperty name and read back by a
 * plain getter.
 */
package com.dravivo.model.runtime

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

class ModelGUIDMapping(container: ModelElement) extends ModelElement(container) {
  @ModelProperty(name = "Type")
  protected var _type: ModelObjectType = _
  @ModelProperty(name = "Name")
  protected var name: String = _
  /**
   * Defaults to null, so getGUID returns null until the field is set.
   */
  @ModelProperty(name = "GUID")
  protected var gUID: UUID = _

  def getType: ModelObjectType = _type

  def getName: String = name

  def getGUID: UUID = gUID
}
