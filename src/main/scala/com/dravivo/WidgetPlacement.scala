package com.dravivo

import com.dravivo.modelstorage.{ModelProperty, ModelElement}

/**
 * Places a widget with a render mode at a column and row index with a width and height, all
 * ModelProperty-tagged; the Int fields start at 0 and the object fields at null until set.
 */
class WidgetPlacement(element: ModelElement) extends ModelElement(element) {
  @ModelProperty(name = "Widget") var widget: NamedWidget = _
  @ModelProperty(name = "RenderMode") var renderMode: RenderMode = _
  @ModelProperty(name = "LeftColumnIndex") var leftColumnIndex: Int = _
  @ModelProperty(name = "TopRowIndex") var topRowIndex: Int = _
  @ModelProperty(name = "Width") var width: Int = _
  @ModelProperty(name = "Height") var height: Int = _

  def readWidget = widget

  def readRenderMode = renderMode

  def readLeftColumnIndex = leftColumnIndex

  def readTopRowIndex = topRowIndex

  def readWidth = width

  def readHeight = height

}
