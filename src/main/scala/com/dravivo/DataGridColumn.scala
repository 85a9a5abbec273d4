/*
 * Describes one data grid column: its caption, the data set column it shows, alignment, format and
 * an integer weight, each mapped to a model property by its annotation. Every read method
 * delegates to its getter, so both return the same value, and the reference fields stay null until
 * set.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelProperty
import com.dravivo.model.texts.ModelText

class DataGridColumn(element : com.dravivo.modelstorage.ModelElement) extends com.dravivo.modelstorage.ModelElement(element) {
  
  @ModelProperty(name = "Caption")
  private var caption : ModelText = null
  @ModelProperty(name = "DataSetColumnName")
  private var dataSetColumnName : String = null
  @ModelProperty(name = "Alignment")
  private var alignment : ColumnAlignment = null
  /**
   * Uses the same DateFormat2 type as the chart widget's x-axis format.
   */
  @ModelProperty(name = "Format")
  private var format : DateFormat2 = null
  /**
   * Defaults to 0 when never set; no range is enforced here.
   */
  @ModelProperty(name = "Weight")
  private var weight : Int = 0
  
  
  def getCaption : ModelText = {
    return caption
  }
  
  def setCaption(caption : ModelText) : Unit = {
    this.caption = caption
  }
  
  
  def getDataSetColumnName : String = {
    return dataSetColumnName
  }
  
  def setDataSetColumnName(dataSetColumnName : String) : Unit = {
    this.dataSetColumnName = dataSetColumnName
  }
  
  
  def getAlignment : ColumnAlignment = {
    return alignment
  }
  
  def setAlignment(alignment : ColumnAlignment) : Unit = {
    this.alignment = alignment
  }
  
  
  def getFormat : DateFormat2 = {
    return format
  }
  
  def setFormat(format : DateFormat2) : Unit = {
    this.format = format
  }
  
  
  def getWeight : Int = {
    return weight
  }
  
  def setWeight(weight : Int) : Unit = {
    this.weight = weight
  }
  def readCaption : ModelText = {
    return this.getCaption
  }
  def readDataSetColumnName : String = {
    return this.getDataSetColumnName
  }
  def readAlignment : ColumnAlignment = {
    return this.getAlignment
  }
  def readFormat : DateFormat2 = {
    return this.getFormat
  }
  def readWeight : Int = {
    return this.getWeight
  }
}
