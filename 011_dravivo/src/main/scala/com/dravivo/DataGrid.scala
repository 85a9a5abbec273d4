/*
 * Stores a model element's column list, aggregate list, zoom info, export-button flag, data set
 * name, paging flag and page size as mutable @ModelProperty fields, each with a bean-style getter
 * and setter. The Value accessors call the getters rather than the fields, so overriding a getter
 * changes both. The ReadOnly accessors wrap whichever lists are current.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelProperty
import com.dravivo.modelstorage.ModelElement
import java.util.{List, ArrayList}
import java.util.UUID
import java.util.Collections

class DataGrid(uuid:UUID, element:ModelElement) extends DataWidgetBase(uuid, element)  {

  def this(element:ModelElement) = this(null, element)

  /**
   * Starts empty; elementType names GridColumn because the list's type argument is erased at
   * runtime.
   */
  @ModelProperty(name="Columns", elementType = classOf[GridColumn])
  private var columns:List[GridColumn] = new ArrayList[GridColumn]()

  @ModelProperty(name="Aggregates", elementType = classOf[GridAggregate])
  private var aggregates:List[GridAggregate] = new ArrayList[GridAggregate]()

  /**
   * Through the `_` initialiser, reference fields start null, Boolean fields false and pageSize 0.
   */
  @ModelProperty(name="ZoomInfo")
  private var zoomInfo:ZoomInfo = _

  @ModelProperty(name="ShowExportButton")
  private var showExportButton:Boolean = _

  @ModelProperty(name="DataSet")
  private var dataSet:String = _

  @ModelProperty(name="IsPagingEnabled")
  private var pagingEnabled:Boolean = _

  @ModelProperty(name="PageSize")
  private var pageSize:Int = _

  def getColumns:List[GridColumn] = columns

  def setColumns(columns:List[GridColumn]){
    this.columns = columns
  }

  def getAggregates:List[GridAggregate] = aggregates

  def setAggregates(aggregates:List[GridAggregate]){
    this.aggregates = aggregates
  }

  def getZoomInfo:ZoomInfo = zoomInfo

  def setZoomInfo(zoomInfo:ZoomInfo){
    this.zoomInfo = zoomInfo
  }

  def isShowExportButton:Boolean = showExportButton

  def setShowExportButton(showExportButton:Boolean){
    this.showExportButton = showExportButton
  }

  def getDataSet:String = dataSet

  def setDataSet(dataSet:String){
    this.dataSet = dataSet
  }

  def isPagingEnabled:Boolean = pagingEnabled

  def setPagingEnabled(pagingEnabled:Boolean){
    this.pagingEnabled = pagingEnabled
  }

  def getPageSize:Int = pageSize

  def setPageSize(pageSize:Int){
    this.pageSize = pageSize
  }

  /**
   * A view, not a copy: later edits to the stored list show through, and mutating the view throws.
   * After setColumns, an older view still wraps the old list.
   */
  def getReadOnlyColumns:List[GridColumn] = Collections.unmodifiableList(this.getColumns)

  def getReadOnlyAggregates:List[GridAggregate] = Collections.unmodifiableList(this.getAggregates)

  def getZoomInfoValue:ZoomInfo = this.getZoomInfo

  def isShowExportButtonValue:Boolean = this.isShowExportButton

  def getDataSetValue:String = this.getDataSet

  def isPagingEnabledValue:Boolean = this.isPagingEnabled

  def getPageSizeValue:Int = this.getPageSize

}
