package com.dravivo

import java.util.Collections
import com.dravivo.modelstorage.ModelProperty
import com.dravivo.model.texts.ModelText

/**
 * Widget that displays charts
 */
class ChartWidget(element : com.dravivo.modelstorage.ModelElement) extends NamedWidgetBase(element) {
  
  /**
   * The X-axis caption
   */
  @ModelProperty(name = "XAxisCaption")
  private var xAxisCaption : ModelText = null
  /**
   * The Y-axis caption
   */
  @ModelProperty(name = "YAxisCaption")
  private var yAxisCaption : ModelText = null
  /**
   * All data series in the chart
   */
  @ModelProperty(name = "Seriess", elementType = classOf[ChartSeries])
  private var series : java.util.List[ChartSeries] = new java.util.ArrayList[ChartSeries]
  /**
   * The data set used to feed the chart data
   */
  @ModelProperty(name = "DataSet")
  private var dataSet : String = null
  /**
   * Type of the chart
   */
  @ModelProperty(name = "Type")
  private var `type` : ChartType = null
  /**
   * The FusionCharts chart type name.
   */
  @ModelProperty(name = "FusionChartType")
  private var fusionChartType : String = null
  /**
   * The name of the column in the data set that contains
   * the X axis values.
   */
  @ModelProperty(name = "XAxisColumn")
  private var xAxisColumn : String = null
  /**
   * Specification of format for the x axis
   */
  @ModelProperty(name = "XAxisFormat")
  private var xAxisFormat : DateFormat2 = null
  /**
   * The number of decimals used on the y axis.
   */
  @ModelProperty(name = "YAxisPrecision")
  private var yAxisPrecision : Int = 0
  /**
   * Whether to use the minimum and maximum values specified next.
   */
  @ModelProperty(name = "YAxisUseMinMax")
  private var yAxisUseMinMax : Boolean = false
  /**
   * The minimum value on the y axis.
   */
  @ModelProperty(name = "YAxisMinimum")
  private var yAxisMinimum : Double = 0.0
  /**
   * The maximum value on the y axis.
   */
  @ModelProperty(name = "YAxisMaximum")
  private var yAxisMaximum : Double = 0.0
  /**
   * The aspect ratio of the widget
   */
  @ModelProperty(name = "AspectRatio")
  private var aspectRatio : AspectRatio = null
  
  /**
   * The X-axis caption
   */
  def getXAxisCaption : ModelText = {
    return xAxisCaption
  }
  
  /**
   * The X-axis caption
   */
  def setXAxisCaption(xAxisCaption : ModelText) : Unit = {
    this.xAxisCaption = xAxisCaption
  }
  
  /**
   * The Y-axis caption
   */
  def getYAxisCaption : ModelText = {
    return yAxisCaption
  }
  
  /**
   * The Y-axis caption
   */
  def setYAxisCaption(yAxisCaption : ModelText) : Unit = {
    this.yAxisCaption = yAxisCaption
  }
  
  /**
   * All data series in the chart
   */
  def getSeries : java.util.List[ChartSeries] = {
    // Returns the live list. Its model name is "Seriess", not the field name, so code that looks
    // the property up by name must use that exact string.
    return series
  }
  
  /**
   * All data series in the chart
   */
  def setSeries(series : java.util.List[ChartSeries]) : Unit = {
    // Stores the list reference as given, not a copy; passing null makes readSeries throw
    // NullPointerException.
    this.series = series
  }
  
  /**
   * The data set used to feed the chart data
   */
  def getDataSet : String = {
    return dataSet
  }
  
  /**
   * The data set used to feed the chart data
   */
  def setDataSet(dataSet : String) : Unit = {
    // The data set, XAxisColumn and each series' DataSetColumn are all plain strings; nothing here
    // checks the column names against this data set.
    this.dataSet = dataSet
  }
  
  /**
   * Type of the chart
   */
  def getType : ChartType = {
    return `type`
  }
  
  /**
   * Type of the chart
   */
  def setType(`type` : ChartType) : Unit = {
    this.`type` = `type`
  }
  
  /**
   * The FusionCharts chart type name.
   */
  def getFusionChartType : String = {
    // Stored separately from Type; setting one never updates the other.
    return fusionChartType
  }
  
  /**
   * The FusionCharts chart type name.
   */
  def setFusionChartType(fusionChartType : String) : Unit = {
    this.fusionChartType = fusionChartType
  }
  
  /**
   * The name of the column in the data set that contains
   * the X axis values.
   */
  def getXAxisColumn : String = {
    return xAxisColumn
  }
  
  /**
   * The name of the column in the data set that contains
   * the X axis values.
   */
  def setXAxisColumn(xAxisColumn : String) : Unit = {
    this.xAxisColumn = xAxisColumn
  }
  
  /**
   * Specification of format for the x axis
   */
  def getXAxisFormat : DateFormat2 = {
    return xAxisFormat
  }
  
  /**
   * Specification of format for the x axis
   */
  def setXAxisFormat(xAxisFormat : DateFormat2) : Unit = {
    this.xAxisFormat = xAxisFormat
  }
  
  /**
   * The number of decimals used on the y axis.
   */
  def getYAxisPrecision : Int = {
    return yAxisPrecision
  }
  
  /**
   * The number of decimals used on the y axis.
   */
  def setYAxisPrecision(yAxisPrecision : Int) : Unit = {
    // Accepts any Int, including negative values; it starts at 0.
    this.yAxisPrecision = yAxisPrecision
  }
  
  /**
   * Whether to use the minimum and maximum values specified next.
   */
  def isYAxisUseMinMax : Boolean = {
    return yAxisUseMinMax
  }
  
  /**
   * Whether to use the minimum and maximum values specified next.
   */
  def setYAxisUseMinMax(yAxisUseMinMax : Boolean) : Unit = {
    // This is only a flag: YAxisMinimum and YAxisMaximum keep their values whether it is true or
    // false.
    this.yAxisUseMinMax = yAxisUseMinMax
  }
  
  /**
   * The minimum value on the y axis.
   */
  def getYAxisMinimum : Double = {
    return yAxisMinimum
  }
  
  /**
   * The minimum value on the y axis.
   */
  def setYAxisMinimum(yAxisMinimum : Double) : Unit = {
    // There is no check that the minimum stays below the maximum. Both start at 0.0, so turning
    // the flag on without setting them leaves the two bounds equal.
    this.yAxisMinimum = yAxisMinimum
  }
  
  /**
   * The maximum value on the y axis.
   */
  def getYAxisMaximum : Double = {
    return yAxisMaximum
  }
  
  /**
   * The maximum value on the y axis.
   */
  def setYAxisMaximum(yAxisMaximum : Double) : Unit = {
    this.yAxisMaximum = yAxisMaximum
  }
  
  /**
   * The aspect ratio of the widget
   */
  def getAspectRatio : AspectRatio = {
    // Null until setAspectRatio is called; no default is created here.
    return aspectRatio
  }
  
  /**
   * The aspect ratio of the widget
   */
  def setAspectRatio(aspectRatio : AspectRatio) : Unit = {
    this.aspectRatio = aspectRatio
  }
  /**
   * The read methods return what the getters return; only readSeries differs, by wrapping the list
   * in a read-only view.
   */
  def readXAxisCaption : ModelText = {
    return this.getXAxisCaption
  }
  def readYAxisCaption : ModelText = {
    return this.getYAxisCaption
  }
  def readSeries : java.util.List[ChartSeries] = {
    // A view over the live list, not a snapshot. Writing through it throws
    // UnsupportedOperationException.
    return Collections.unmodifiableList(this.getSeries)
  }
  def readDataSet : String = {
    return this.getDataSet
  }
  def readType : ChartType = {
    return this.getType
  }
  def readFusionChartType : String = {
    return this.getFusionChartType
  }
  def readXAxisColumn : String = {
    return this.getXAxisColumn
  }
  def readXAxisFormat : DateFormat2 = {
    return this.getXAxisFormat
  }
  def readYAxisPrecision : Int = {
    return this.getYAxisPrecision
  }
  def readYAxisUseMinMax : Boolean = {
    return this.isYAxisUseMinMax
  }
  def readYAxisMinimum : Double = {
    return this.getYAxisMinimum
  }
  def readYAxisMaximum : Double = {
    return this.getYAxisMaximum
  }
  def readAspectRatio : AspectRatio = {
    return this.getAspectRatio
  }
}
