/*
 * Model widgets for a tab control and its pages, filled from the stored model through the
 * ModelProperty annotations on their fields. A container's children are its pages, and each page's
 * only child is its widget, so walking getChildren goes from container to page to page content.
 */
package com.dravivo

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

import scala.collection.JavaConverters._

/** A tab control: its pages, each shown under its condition settings. */
class TabContainer(element: ModelElement) extends NamedWidget(element) {
  /**
   * The list starts empty, so getChildren works even when the model sets no pages.
   */
  @ModelProperty(name = "TabPages", elementType = classOf[TabPage])
  private var tabPages: java.util.List[TabPage] = new java.util.ArrayList[TabPage]

  def getTabPages: java.util.List[TabPage] = tabPages
  def setTabPages(tabPages: java.util.List[TabPage]): Unit = this.tabPages = tabPages
  def getTabPagesList: java.util.List[TabPage] = getTabPages
  /**
   * Copies the pages into an immutable Scala list, so later changes to the Java list do not show
   * up in a result already taken.
   */
  override def getChildren: List[NamedWidget] = getTabPages.asScala.toList
}

/** One page of a tab control. */
class TabPage(element: ModelElement) extends NamedWidget(element) {
  @ModelProperty(name = "ConditionSettings")
  private var conditionSettings: ConditionSettings = _
  @ModelProperty(name = "Widget")
  private var widget: NamedWidget = _

  def getConditionSettings: ConditionSettings = conditionSettings
  def setConditionSettings(conditionSettings: ConditionSettings): Unit = this.conditionSettings = conditionSettings
  def getWidget: NamedWidget = widget
  def setWidget(widget: NamedWidget): Unit = this.widget = widget
  def getConditionSettingsValue: ConditionSettings = getConditionSettings
  /**
   * A null widget gives no children instead of a null entry.
   */
  override def getChildren: List[NamedWidget] = Option(getWidget).toList
}
