package com.dravivo

import java.util.UUID

import com.dravivo.modelstorage.{ ModelElement, ModelElementImpl, ModelProperty }

/**
 * The footer keeps its own bottom margin, starting at 0.0, which nothing here ties to
 * ReportDocument's bottom margin.
 */
class PageFooter(uuid: UUID,element: ModelElement) extends ModelElementImpl(uuid, element) {
  def this(element: ModelElement) = this(null, element)
  @ModelProperty(name = "Widget")
  private var widget: Widget = null

  @ModelProperty(name = "BottomMargin")
  private var bottomMargin = .0

  def getWidget: Widget = widget

  def setWidget(widget: Widget): Unit = {
    this.widget = widget
  }

  def getBottomMargin: Double = bottomMargin

  def setBottomMargin(bottomMargin: Double): Unit = {
    this.bottomMargin = bottomMargin
  }

  def getWidgetValue: Widget = getWidget

  def getBottomMarginValue: Double = getBottomMargin
}
