/*
 * Describes one column by its caption text, the name of a data set column, an alignment, a format
 * and an integer weight, all mutable annotated fields with getters and setters. Instances are the
 * element type of the column list kept on DataGrid.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelProperty
import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage.ModelElementImpl
import com.dravivo.modelstorage.ModelElement
import java.util.UUID

class GridColumn(uuid:UUID, element:ModelElement) extends ModelElementImpl(uuid, element)  {

  def this(element:ModelElement) = this(null, element)

  @ModelProperty(name="Caption")
  private var caption:ModelText = _

  @ModelProperty(name="DataSetColumnName")
  private var dataSetColumnName:String = _

  @ModelProperty(name="Alignment")
  private var alignment:ColumnAlignment = _

  @ModelProperty(name="Format")
  private var format:ColumnFormat = _

  /**
   * Starts at 0 until set; no range is checked, so a negative weight is stored as given.
   */
  @ModelProperty(name="Weight")
  private var weight:Int = _

  def getCaption:ModelText = caption

  def setCaption(caption:ModelText){
    this.caption = caption
  }

  def getDataSetColumnName:String = dataSetColumnName

  def setDataSetColumnName(dataSetColumnName:String){
    this.dataSetColumnName = dataSetColumnName
  }

  def getAlignment:ColumnAlignment = alignment

  def setAlignment(alignment:ColumnAlignment){
    this.alignment = alignment
  }

  def getFormat:ColumnFormat = format

  def setFormat(format:ColumnFormat){
    this.format = format
  }

  def getWeight:Int = weight

  def setWeight(weight:Int){
    this.weight = weight
  }

  /**
   * The Value methods return the same references as the getters and call them, so they follow
   * getter overrides.
   */
  def getCaptionValue:ModelText = this.getCaption
  def getDataSetColumnNameValue:String = this.getDataSetColumnName
  def getAlignmentValue:ColumnAlignment = this.getAlignment
  def getFormatValue:ColumnFormat = this.getFormat
  def getWeightValue:Int = this.getWeight

}
