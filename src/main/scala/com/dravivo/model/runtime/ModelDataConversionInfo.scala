/*
 * Holds two persisted lists, rename records and GUID mappings, each bound to a ModelProperty name
 * with its element type. Both start empty, and the public getters hand out read-only views.
 */
package com.dravivo.model.runtime

import java.util
import java.util.Collections

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

class ModelDataConversionInfo(container: ModelElement) extends ModelElement(container) {
  @ModelProperty(name = "RenameItems", elementType = classOf[ModelRenameItem])
  protected var renameItems: java.util.List[ModelRenameItem] = new util.ArrayList[ModelRenameItem]
  @ModelProperty(name = "GUIDMappings", elementType = classOf[ModelGUIDMapping])
  protected var gUIDMappings: java.util.List[ModelGUIDMapping] = new util.ArrayList[ModelGUIDMapping]

  /**
   * The view wraps the live list, so later changes to renameItems show through, but add or remove
   * on it throws UnsupportedOperationException.
   */
  def getRenameItems: java.util.List[ModelRenameItem] = Collections.unmodifiableList[ModelRenameItem](renameItems)

  def getGUIDMappings: java.util.List[ModelGUIDMapping] = Collections.unmodifiableList[ModelGUIDMapping](gUIDMappings)
}
