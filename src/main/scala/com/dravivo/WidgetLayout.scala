/*
 * Places one widget on a grid by its left column index, top row index, width and height. Each of
 * these is an annotated property with a getter, a setter and an alias getter.
 */
package com.dravivo

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl, ModelProperty}

class WidgetLayout(uuid: UUID, element: ModelElement) extends ModelElementImpl(uuid, element) {
  def this(element: ModelElement) = this(null, element)

  /**
   * Null until it is set, and the layout does not check that a widget is present.
   */
  @ModelProperty(name = "Widget")
  private var widget: Widget = _

  /**
   * All four Int fields start at 0, and the setters accept any value, including negative ones.
   * Nothing checks that the area fits a grid or that two layouts do not overlap.
   */
  @ModelProperty(name = "LeftColumnIndex")
  private var leftColumnIndex: Int = _

  @ModelProperty(name = "TopRowIndex")
  private var topRowIndex: Int = _

  @ModelProperty(name = "Width")
  private var width: Int = _

  @ModelProperty(name = "Height")
  private var height: Int = _

  def getWidget: Widget =
    widget

  def setWidget(widget: Widget): Unit = {
    this.widget = widget
  }

  def getLeftColumnIndex: Int =
    leftColumnIndex

  def setLeftColumnIndex(leftColumnIndex: Int): Unit = {
    this.leftColumnIndex = leftColumnIndex
  }

  def getTopRowIndex: Int =
    topRowIndex

  def setTopRowIndex(topRowIndex: Int): Unit = {
    this.topRowIndex = topRowIndex
  }

  def getWidth: Int =
    width

  def setWidth(width: Int): Unit = {
    this.width = width
  }

  def getHeight: Int =
    height

  def setHeight(height: Int): Unit = {
    this.height = height
  }

  // Aliases of the accessors above

  def getWidgetAlias = getWidget
  def getLeftColumnIndexAlias = getLeftColumnIndex
  def getTopRowIndexAlias = getTopRowIndex
  def getWidthAlias = getWidth
  def getHeightAlias = getHeight
}
