/*
 * A model document holding one Menu under the ItemCollection model property. getItems and
 * getItemCollection return the same field, which is null until set.
 */
package com.dravivo

import com.dravivo.model.projects.ModelDocument
import com.dravivo.modelstorage.{ModelElement, ModelProperty}

class ItemCollectionDocument(element: ModelElement) extends ModelDocument(element) {

  @ModelProperty(name = "ItemCollection")
  private var itemCollection: Menu = _

  def getItemCollection: Menu = itemCollection
  def setItemCollection(itemCollection: Menu): Unit = this.itemCollection = itemCollection
  def getItems: Menu = getItemCollection
}
