/*
 * Widget holding a Java list of child widgets from the Widgets model property. childWidgets wraps
 * that list read-only and copies it into an immutable Scala list, so later changes to the Java
 * list do not reach results already returned.
 */
package com.dravivo

import java.util.ArrayList
import java.util.Collections
import java.util.List

import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelProperty

import scala.collection.JavaConversions._

class WidgetContainer(element: ModelElement) extends Widget(element) {

  @ModelProperty(name = "Widgets", elementType = classOf[Widget])
  private var widgets: List[Widget] = new ArrayList[Widget]

  def getWidgets = widgets

  def setWidgets(value: List[Widget]) = widgets = value

  def getUnmodifiableWidgets = Collections.unmodifiableList(getWidgets)

  override def childWidgets(): scala.collection.immutable.List[Widget] = getUnmodifiableWidgets.toList
}
