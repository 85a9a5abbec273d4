/*
 * Holds the footer of a DocumentTemplate as one widget slot plus a bottom margin stored as a
 * double.
 */
package com.dravivo

import java.util.UUID

import com.dravivo.modelstorage.{ ModelElement, ModelElementImpl, ModelProperty }

/**
 * The footer keeps its own bottom margin, starting at 0.0, which nothing here ties to
 * DocumentTemplate's bottom margin.
 */
class DocumentTemplateFooterDropZone(uuid: UUID,element: ModelElement) extends ModelElementImpl(uuid, element) {
  def this(element: ModelElement) = this(null, element)
  @ModelProperty(name = "Widget")
  private var widget: DocumentElement = null

  @ModelProperty(name = "BottomMargin")
  private var bottomMargin = .0

  def getWidget: DocumentElement = widget

  def setWidget(widget: DocumentElement): Unit = {
    this.widget = widget
  }

  def getBottomMargin: Double = bottomMargin

  def setBottomMargin(bottomMargin: Double): Unit = {
    this.bottomMargin = bottomMargin
  }

  def getWidgetValue: DocumentElement = getWidget

  def getBottomMarginValue: Double = getBottomMargin

  /**
   * Reports the bottom margin as the height, so a footer with margin 0.5 has height 0.5 whatever
   * widget it holds.
   */
  def getHeight: Double = getBottomMargin
}
