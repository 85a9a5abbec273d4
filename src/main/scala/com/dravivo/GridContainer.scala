/*
 * Entity data widget holding one contained widget, row and column counts, and a selection mode,
 * each bound to a model property. Several methods are aliases for the same getters.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelProperty

class GridContainer(element: ModelElement) extends EntityDataWidget(element) {

  @ModelProperty(name = "Widget")
  private var widget: Widget = null

  @ModelProperty(name = "NumberOfRows")
  private var rowCount: Int = _

  @ModelProperty(name = "NumberOfColumns")
  private var columnCount: Int = _
  @ModelProperty(name = "SelectionMode")
  private var selectionMode: SelectionMode = _

  def getWidget = widget

  def setWidget(value: Widget) = widget = value

  def getRowCount = rowCount

  def setRowCount(value: Int) = rowCount = value

  def getColumnCount = columnCount

  def setColumnCount(value: Int) = columnCount = value

  def getContainedWidget = getWidget
  def getSelectionMode = selectionMode
  def setSelectionMode(value: SelectionMode) = selectionMode = value
  def readSelectionMode = getSelectionMode

  def getNumberOfRows = getRowCount

  def getNumberOfColumns = getColumnCount

  /**
   * Yields an empty list when no widget is set and a one-element list otherwise, so traversals see
   * at most one child.
   */
  override def getChildren: List[Widget] = {
    if (getWidget == null) Nil else List(getWidget)
  }

}
