/*
 * Widget laying out cells, column widths and rows. Each is a Java list bound to a model property,
 * with setters, getters and unmodifiable views.
 */
package com.dravivo

import java.util.ArrayList
import java.util.Collections
import java.util.List

import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelProperty

import scala.collection.JavaConversions._

class GridLayout(element: ModelElement) extends Widget(element) {

  @ModelProperty(name = "Cells", elementType = classOf[WidgetPlacement])
  private var cells: List[WidgetPlacement] = new ArrayList[WidgetPlacement]

  @ModelProperty(name = "ColumnWidths", elementType = classOf[ColumnWidth])
  private var columnWidths: List[ColumnWidth] = new ArrayList[ColumnWidth]

  @ModelProperty(name = "Rows", elementType = classOf[GridRow])
  private var rows: List[GridRow] = new ArrayList[GridRow]

  def getCells = cells

  def setCells(value: List[WidgetPlacement]) = cells = value

  def getColumnWidths = columnWidths

  def setColumnWidths(value: List[ColumnWidth]) = columnWidths = value

  def getRows = rows

  def setRows(value: List[GridRow]) = rows = value

  def getUnmodifiableCells = Collections.unmodifiableList(getCells)

  def getUnmodifiableColumnWidths = Collections.unmodifiableList(getColumnWidths)

  def getUnmodifiableRows = Collections.unmodifiableList(getRows)

  /**
   * Only cells contribute children. Each cell's widget is read and nulls are dropped, so three
   * cells with one empty give two children in cell order. Column widths and rows are never
   * included.
   */
  override def getChildren: scala.collection.immutable.List[Widget] = (getCells map (_.readWidget) filter (_ != null)).toList
}
