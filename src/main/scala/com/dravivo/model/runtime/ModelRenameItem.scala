/*
 * Records one rename: the object type, old and new names and a timestamp, each bound to a
 * ModelProperty name and exposed by a getter.
 */
package com.dravivo.model.runtime

import java.util.Date

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

class ModelRenameItem(container: ModelElement) extends ModelElement(container) {
  @ModelProperty(name = "Type")
  protected var _type: ModelObjectType = _
  @ModelProperty(name = "OldName")
  protected var oldName: String = _
  @ModelProperty(name = "NewName")
  protected var newName: String = _
  /**
   * Date is mutable and getTimestamp returns this same instance, so a caller changing it alters
   * the stored value.
   */
  @ModelProperty(name = "Timestamp")
  protected var timestamp: Date = _

  def getType: ModelObjectType = _type

  def getOldName: String = oldName

  def getNewName: String = newName

  def getTimestamp: Date = timestamp
}
