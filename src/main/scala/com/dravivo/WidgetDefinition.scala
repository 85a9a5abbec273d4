/*
 * A model element holding a widget's object type, id, name, description and whether it needs an
 * entity context, each filled from the ModelProperty name on its field. Getters and setters read
 * and write those fields directly, and the read-prefixed methods return the same values as the
 * getters.
 */
package com.dravivo

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

class WidgetDefinition(element: ModelElement) extends ModelElement(element) {

  @ModelProperty(name = "ObjectType")
  private var objectType: ObjectType = _

  def getObjectType: ObjectType = objectType
  def setObjectType(objectType: ObjectType): Unit = this.objectType = objectType

  @ModelProperty(name = "WidgetId")
  private var widgetId: String = _

  def getWidgetId: String = widgetId
  def setWidgetId(widgetId: String): Unit = this.widgetId = widgetId

  /**
   * This defaults to false until set, unlike the reference fields, which start as null.
   */
  @ModelProperty(name = "WidgetNeedsEntityContext")
  private var needsEntityContext: Boolean = _

  def isNeedsEntityContext: Boolean = needsEntityContext
  def setNeedsEntityContext(needsEntityContext: Boolean): Unit = this.needsEntityContext = needsEntityContext

  @ModelProperty(name = "WidgetName")
  private var widgetName: String = _

  def getWidgetName: String = widgetName
  def setWidgetName(widgetName: String): Unit = this.widgetName = widgetName

  @ModelProperty(name = "WidgetDescription")
  private var widgetDescription: String = _

  def getWidgetDescription: String = widgetDescription
  def setWidgetDescription(widgetDescription: String): Unit = this.widgetDescription = widgetDescription

  def readObjectType: ObjectType = getObjectType
  def readWidgetId: String = getWidgetId
  def readNeedsEntityContext: Boolean = isNeedsEntityContext
  def readWidgetName: String = getWidgetName
  def readWidgetDescription: String = getWidgetDescription

}
