/*
 * Model element describing a widget type: it holds an object type reference, an identifier, a
 * name, a description and a flag for whether the widget needs an entity context, each backed by a
 * field tagged with its storage property name. The get and set accessors read and write those
 * fields, and the Value-suffixed methods and hasEntityContext just delegate to them.
 */
package com.dravivo

import java.util.UUID

import com.dravivo.modelstorage.{ ModelElement, ModelElementImpl, ModelProperty }

class WidgetDefinition(uuid: UUID, element: ModelElement) extends ModelElementImpl(uuid, element) {
  /**
   * Passes a null UUID on to the superclass together with the element.
   */
  def this(element: ModelElement) = this(null, element)

  @ModelProperty(name = "ObjectType") private[this] var _objectType: ObjectTypeRef = _
  @ModelProperty(name = "WidgetId") private[this] var _widgetId: String = _
  /**
   * Stays false until setNeedsEntityContext is called.
   */
  @ModelProperty(name = "WidgetNeedsEntityContext") private[this] var _needsEntityContext: Boolean = _
  @ModelProperty(name = "WidgetName") private[this] var _widgetName: String = _
  @ModelProperty(name = "WidgetDescription") private[this] var _widgetDescription: String = _

  def getObjectType: ObjectTypeRef = this._objectType

  def setObjectType(value: ObjectTypeRef): Unit = this._objectType = value

  def getWidgetId: String = this._widgetId

  def setWidgetId(value: String): Unit = this._widgetId = value

  def isNeedsEntityContext: Boolean = this._needsEntityContext

  def setNeedsEntityContext(value: Boolean): Unit = this._needsEntityContext = value

  def getWidgetName: String = this._widgetName

  def setWidgetName(value: String): Unit = this._widgetName = value

  def getWidgetDescription: String = this._widgetDescription

  def setWidgetDescription(value: String): Unit = this._widgetDescription = value

  def getObjectTypeValue: ObjectTypeRef = getObjectType

  def getWidgetIdValue: String = getWidgetId

  def hasEntityContext: Boolean = isNeedsEntityContext

  def getWidgetNameValue: String = getWidgetName

  def getWidgetDescriptionValue: String = getWidgetDescription
}
