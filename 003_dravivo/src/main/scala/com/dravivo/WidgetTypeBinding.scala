/*
 * Model element binding a WidgetDefinition to a widget object reference, each stored in a field
 * tagged with its property name; the Entry methods return the same values as getType and
 * getObject.
 */
package com.dravivo

import java.util.UUID

import com.dravivo.modelstorage.{ ModelElement, ModelProperty }

class WidgetTypeBinding(uuid: UUID, element: ModelElement) extends ModelElementBase(uuid, element) {
  /**
   * Passes a null UUID to the main constructor.
   */
  def this(element: ModelElement) = this(null, element)

  @ModelProperty(name = "Type") private[this] var _type: WidgetDefinition = _

  @ModelProperty(name = "Object") private[this] var _object: WidgetObjectRef = _

  def getType: WidgetDefinition = this._type

  def setType(value: WidgetDefinition): Unit = this._type = value

  def getObject: WidgetObjectRef = this._object

  def setObject(value: WidgetObjectRef): Unit = this._object = value

  def getTypeEntry: WidgetDefinition = getType

  def getObjectEntry: WidgetObjectRef = getObject
}
