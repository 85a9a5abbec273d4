/*
 * A model element extending NamedWidget with two ModelProperty fields: Type holds a
 * WidgetDefinition and Object holds an ObjectValue. Both are null until set, are backquoted
 * because they are Scala keywords, and have read-prefixed methods that mirror the getters.
 */
package com.dravivo

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

class WidgetTypeBinding(element: ModelElement) extends NamedWidget(element) {

  @ModelProperty(name = "Type")
  private var `type`: WidgetDefinition = _

  def getType: WidgetDefinition = `type`
  def setType(`type`: WidgetDefinition): Unit = this.`type` = `type`

  @ModelProperty(name = "Object")
  private var `object`: ObjectValue = _

  def getObject: ObjectValue = `object`
  def setObject(`object`: ObjectValue): Unit = this.`object` = `object`

  def readType: WidgetDefinition = getType
  def readObject: ObjectValue = getObject

}
