package com.dravivo

import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage.ModelProperty

/**
 * An element of ChartWidget's series list; both properties are null until set.
 */
class ChartSeries(element : com.dravivo.modelstorage.ModelElement) extends com.dravivo.modelstorage.ModelElement(element) {
  
  @ModelProperty(name = "Caption")
  private var caption : ModelText = null
  /**
   * The name of the column of the dataset that contains
   * the values for this series.
   */
  @ModelProperty(name = "DataSetColumn")
  private var dataSetColumn : String = null
  
  /**
   * The caption of the series
   */
  def getCaption : ModelText = {
    return caption
  }
  
  /**
   * The caption of the series
   */
  def setCaption(caption : ModelText) : Unit = {
    this.caption = caption
  }
  
  /**
   * The name of the column of the dataset that contains
   * the values for this series.
   */
  def getDataSetColumn : String = {
    return dataSetColumn
  }
  
  /**
   * The name of the column of the dataset that contains
   * the values for this series.
   */
  def setDataSetColumn(dataSetColumn : String) : Unit = {
    // Stored as text; nothing here checks that the column exists in the chart's data set.
    this.dataSetColumn = dataSetColumn
  }
  def readCaption : ModelText = {
    return this.getCaption
  }
  def readDataSetColumn : String = {
    return this.getDataSetColumn
  }
}
