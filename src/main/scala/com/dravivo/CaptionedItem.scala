/*
 * Model element holding a key and a caption string, each tagged with its storage property name,
 * with getters, setter methods and Value methods that return the same fields.
 */
package com.dravivo

import java.util.UUID

import com.dravivo.modelstorage.{ ModelElement, ModelElementImpl, ModelProperty }

class CaptionedItem(uuid: UUID, element: ModelElement) extends ModelElementImpl(uuid, element) {
  def this(element: ModelElement) = this(null, element)

  @ModelProperty(name = "_Key") private[this] var _key: String = _
  @ModelProperty(name = "Caption") private[this] var _caption: String = _

  def getKey: String = this._key

  /**
   * Because a getKey getter exists, this method's name lets Scala assignment syntax such as
   * item.getKey = v call it.
   */
  def getKey_=(value: String): Unit = this._key = value

  def getCaption: String = this._caption

  def getCaption_=(value: String): Unit = this._caption = value

  def getKeyValue(): String = getKey

  def getCaptionValue(): String = getCaption
}
