/*
 * Named widget that holds an ordered list of child widgets and reports them as its children.
 */
package com.dravivo

import java.{util => ju}
import java.util.Collections

import com.dravivo.modelstorage._
class WidgetContainer (element: ModelElement) extends NamedWidget (element) {
  @ModelProperty(name = "Widgets", elementType = classOf[NamedWidget])
  private var widgets: ju.List[NamedWidget] = new ju.ArrayList[NamedWidget]

  def getWidgets: ju.List[NamedWidget] = this.widgets

  def setWidgets(widgets:ju.List[NamedWidget]): Unit = this.widgets = widgets

  def getReadOnlyWidgets: ju.List[NamedWidget] = Collections.unmodifiableList(this.getWidgets)

  import collection.JavaConverters._
  /**
   * Copies the current widgets into an immutable Scala list, so the result does not change when
   * the container's list is edited later.
   */
  override def getChildren = getReadOnlyWidgets.asScala.toList
}
