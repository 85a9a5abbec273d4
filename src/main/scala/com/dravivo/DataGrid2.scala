package com.dravivo

import java.util.Collections
import com.dravivo.modelstorage.ModelProperty

/**
 * The data grid is a widget that can display data in a grid.
 */
class DataGrid2(element : com.dravivo.modelstorage.ModelElement) extends AbstractWidget(element) {
  
  /**
   * Columns and Aggregates are separate lists. Nothing here keeps each aggregate's per-column flag
   * list the same length or order as these columns.
   */
  @ModelProperty(name = "Columns", elementType = classOf[DataGridColumn])
  private var columns : java.util.List[DataGridColumn] = new java.util.ArrayList[DataGridColumn]
  @ModelProperty(name = "Aggregates", elementType = classOf[DataGridAggregate])
  private var aggregates : java.util.List[DataGridAggregate] = new java.util.ArrayList[DataGridAggregate]
  /**
   * Null until setZoomInfo is called; no default mapping is created.
   */
  @ModelProperty(name = "ZoomInfo")
  private var zoomInfo : FormParameterMapping = null
  @ModelProperty(name = "ShowExportButton")
  private var showExportButton : Boolean = false
  /**
   * The data set shown in the grid.
   */
  @ModelProperty(name = "DataSet")
  private var dataSet : String = null
  /**
   * Whether paging is enabled.
   */
  @ModelProperty(name = "IsPagingEnabled")
  private var pagingEnabled : Boolean = false
  /**
   * The number of rows per page.
   */
  @ModelProperty(name = "PageSize")
  private var pageSize : Int = 0
  
  
  def getColumns : java.util.List[DataGridColumn] = {
    return columns
  }
  
  def setColumns(columns : java.util.List[DataGridColumn]) : Unit = {
    this.columns = columns
  }
  
  
  def getAggregates : java.util.List[DataGridAggregate] = {
    return aggregates
  }
  
  def setAggregates(aggregates : java.util.List[DataGridAggregate]) : Unit = {
    this.aggregates = aggregates
  }
  
  
  def getZoomInfo : FormParameterMapping = {
    return zoomInfo
  }
  
  def setZoomInfo(zoomInfo : FormParameterMapping) : Unit = {
    this.zoomInfo = zoomInfo
  }
  
  
  def isShowExportButton : Boolean = {
    return showExportButton
  }
  
  def setShowExportButton(showExportButton : Boolean) : Unit = {
    this.showExportButton = showExportButton
  }
  
  /**
   * The data set shown in the grid.
   */
  def getDataSet : String = {
    // The data set is held by name as a string; nothing here checks that it exists.
    return dataSet
  }
  
  /**
   * The data set shown in the grid.
   */
  def setDataSet(dataSet : String) : Unit = {
    this.dataSet = dataSet
  }
  
  /**
   * Whether paging is enabled.
   */
  def isPagingEnabled : Boolean = {
    return pagingEnabled
  }
  
  /**
   * Whether paging is enabled.
   */
  def setPagingEnabled(pagingEnabled : Boolean) : Unit = {
    this.pagingEnabled = pagingEnabled
  }
  
  /**
   * The number of rows per page.
   */
  def getPageSize : Int = {
    // Starts at 0 and accepts any Int, including zero or negative. It is stored apart from
    // pagingEnabled, which never changes it.
    return pageSize
  }
  
  /**
   * The number of rows per page.
   */
  def setPageSize(pageSize : Int) : Unit = {
    this.pageSize = pageSize
  }
  def readColumns : java.util.List[DataGridColumn] = {
    // Read-only views over the live lists, not copies. Each throws NullPointerException if its
    // list was set to null.
    return Collections.unmodifiableList(this.getColumns)
  }
  def readAggregates : java.util.List[DataGridAggregate] = {
    return Collections.unmodifiableList(this.getAggregates)
  }
  def readZoomInfo : FormParameterMapping = {
    return this.getZoomInfo
  }
  def readShowExportButton : Boolean = {
    return this.isShowExportButton
  }
  def readDataSet : String = {
    return this.getDataSet
  }
  def readPagingEnabled : Boolean = {
    return this.isPagingEnabled
  }
  def readPageSize : Int = {
    return this.getPageSize
  }
}
