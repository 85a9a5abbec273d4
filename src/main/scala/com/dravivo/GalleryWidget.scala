/*
 * Data-source widget with a main Widget, a click action, a list of GalleryTemplate entries and a
 * page size. getChildren flattens the main widget and every template's widget into one Scala list.
 */
package com.dravivo

import com.dravivo.modelstorage.{ModelElement, ModelProperty}
import com.dravivo.util.paths.AttributePath
import java.util.{Collections, List, UUID}
import scala.collection.JavaConversions._

class GalleryWidget(uuid: UUID, element: ModelElement) extends DataSourceWidget(uuid, element) {
  @ModelProperty(name = "Widget")
  private var widget: Widget = _

  @ModelProperty(name = "ClickAction")
  private var clickAction: ModelElementBase = _

  @ModelProperty(name = "Templates", elementType = classOf[GalleryTemplate])
  private var templates: List[GalleryTemplate] = new java.util.ArrayList[GalleryTemplate]()

  /**
   * The Int defaults to 0 until set, and setPageSize enforces no bounds.
   */
  @ModelProperty(name = "PageSize")
  private var pageSize: Int = _

  def getWidget: Widget = this.widget

  def setWidget(widget: Widget): Unit = this.widget = widget

  def getClickAction: ModelElementBase = this.clickAction

  def setClickAction(clickAction: ModelElementBase): Unit = this.clickAction = clickAction

  def getTemplates: List[GalleryTemplate] = this.templates

  def setTemplates(templates: List[GalleryTemplate]): Unit = this.templates = templates

  def getPageSize: Int = this.pageSize

  def setPageSize(pageSize: Int): Unit = this.pageSize = pageSize

  def getWidgetValue: Widget = this.getWidget

  def getClickActionValue: ModelElementBase = this.getClickAction

  def getTemplatesView: List[GalleryTemplate] = Collections.unmodifiableList(this.getTemplates)

  def getPageSizeValue: Int = this.getPageSize

  /**
   * Builds the list in order: the main widget first, then each template's widget in list order,
   * skipping nulls. Example: widget W and templates whose widgets are A, null and B give List(W,
   * A, B). The JavaConversions import lets foreach run over the java.util.List and lets add append
   * to the ListBuffer.
   */
  override def getChildren: scala.collection.immutable.List[Widget] = {
    val buffer = scala.collection.mutable.ListBuffer[Widget]()
    if (this.getWidget != null) buffer.add(this.getWidget)
    this.getTemplates.foreach { o => if (o.getWidgetValue != null) buffer.add(o.getWidgetValue) }
    buffer.toList
  }

  /**
   * Returns Set.empty without calling pathProvider.
   */
  override def collectPaths(pathProvider: Function2[Widget, String, scala.collection.immutable.Set[AttributePath]], typeName: String): scala.collection.immutable.Set[AttributePath] = Set.empty

  def this(element: ModelElement) = this(null, element)
}
