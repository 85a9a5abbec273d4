/*
 * Abstract grid built on DataWidgetBase that adds an ordered column list, a row count, an
 * empty-rows flag and a tooltip form name as model properties. The column list starts empty.
 * readColumns returns an unmodifiable view over the live list, so columns added through getColumns
 * remain visible to it.
 */
package com.dravivo

import com.dravivo.modelstorage.{ModelProperty, ModelElement}
import java.{util => javaUtil}
import java.util.UUID

abstract class GridBase(uuid: UUID, element: ModelElement) extends DataWidgetBase(uuid, element) {
  /**
   * Passes null as the UUID to the primary constructor.
   */
  def this(element: ModelElement) = this(null, element)
  @ModelProperty(name = "Columns", elementType = classOf[GridColumn])
  private var columns: javaUtil.List[GridColumn] = new javaUtil.ArrayList[GridColumn]
  @ModelProperty(name = "NumberOfRows")
  private var numberOfRows: Int = _
  @ModelProperty(name = "ShowEmptyRows")
  private var showEmptyRows: Boolean = _
  @ModelProperty(name = "TooltipForm")
  private var tooltipForm: String = _

  def getColumns: javaUtil.List[GridColumn] = columns

  /**
   * A null list here makes readColumns throw NullPointerException.
   */
  def setColumns(columns: javaUtil.List[GridColumn]): Unit = this.columns = columns

  def getNumberOfRows: Int = numberOfRows

  def setNumberOfRows(numberOfRows: Int): Unit = this.numberOfRows = numberOfRows

  def isShowEmptyRows: Boolean = showEmptyRows

  def setShowEmptyRows(showEmptyRows: Boolean): Unit = this.showEmptyRows = showEmptyRows

  def getTooltipForm: String = tooltipForm

  def setTooltipForm(tooltipForm: String): Unit = this.tooltipForm = tooltipForm

  def readColumns: javaUtil.List[GridColumn] = javaUtil.Collections.unmodifiableList(getColumns)

  def readNumberOfRows: Int = getNumberOfRows

  def readShowEmptyRows: Boolean = isShowEmptyRows

  def readTooltipForm: String = getTooltipForm

}
