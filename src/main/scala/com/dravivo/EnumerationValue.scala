/*
 * A model element with a key and a caption, each filled through its ModelProperty name. Both are
 * null until set, and readKey and readCaption return the same values as the getters.
 */
package com.dravivo

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

class EnumerationValue(element: ModelElement) extends ModelElement(element) {

  @ModelProperty(name = "_Key")
  private var key: String = _

  def getKey: String = key
  def setKey(key: String): Unit = this.key = key

  @ModelProperty(name = "Caption")
  private var caption: String = _

  def getCaption: String = caption
  def setCaption(caption: String): Unit = this.caption = caption

  def readKey: String = getKey
  def readCaption: String = getCaption

}
