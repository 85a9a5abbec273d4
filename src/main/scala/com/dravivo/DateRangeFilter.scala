package com.dravivo

import java.util.Collections
import com.dravivo.modelstorage.ModelProperty
import com.dravivo.model.texts.ModelText

/**
 * Filterbar parameter: date / range parameter
 */
class DateRangeFilter(element : com.dravivo.modelstorage.ModelElement) extends ParameterDefinition(element) {
  
  /**
   * The fields within the filter bar item.
   */
  @ModelProperty(name = "Fields", elementType = classOf[DateRangeField])
  private var fields : java.util.List[DateRangeField] = new java.util.ArrayList[DateRangeField]
  /**
   * The caption of the from field.
   */
  @ModelProperty(name = "FromCaption")
  private var fromCaption : ModelText = null
  /**
   * The caption of the to field.
   */
  @ModelProperty(name = "ToCaption")
  private var toCaption : ModelText = null
  /**
   * Number of fields per row in the filterbar.
   */
  @ModelProperty(name = "FieldsPerRow")
  private var fieldsPerRow : Int = 0
  /**
   * Whether a range can be specified.
   */
  @ModelProperty(name = "ShowFromToRange")
  private var showFromToRange : Boolean = false
  /**
   * Minimum year.
   */
  @ModelProperty(name = "MinYear")
  private var minYear : Int = 0
  /**
   * Maximum year.
   */
  @ModelProperty(name = "MaxYear")
  private var maxYear : Int = 0
  
  /**
   * The fields within the filter bar item.
   */
  def getFields : java.util.List[DateRangeField] = {
    // Returns the live list; edits here change the filter's fields directly.
    return fields
  }
  
  /**
   * The fields within the filter bar item.
   */
  def setFields(fields : java.util.List[DateRangeField]) : Unit = {
    // Keeps the caller's list reference, not a copy; passing null makes readFields throw
    // NullPointerException.
    this.fields = fields
  }
  
  /**
   * The caption of the from field.
   */
  def getFromCaption : ModelText = {
    return fromCaption
  }
  
  /**
   * The caption of the from field.
   */
  def setFromCaption(fromCaption : ModelText) : Unit = {
    this.fromCaption = fromCaption
  }
  
  /**
   * The caption of the to field.
   */
  def getToCaption : ModelText = {
    return toCaption
  }
  
  /**
   * The caption of the to field.
   */
  def setToCaption(toCaption : ModelText) : Unit = {
    this.toCaption = toCaption
  }
  
  /**
   * Number of fields per row in the filterbar.
   */
  def getFieldsPerRow : Int = {
    return fieldsPerRow
  }
  
  /**
   * Number of fields per row in the filterbar.
   */
  def setFieldsPerRow(fieldsPerRow : Int) : Unit = {
    // Starts at 0 and accepts any Int. Nothing here guards against a zero or negative number of
    // fields per row.
    this.fieldsPerRow = fieldsPerRow
  }
  
  /**
   * Whether a range can be specified.
   */
  def isShowFromToRange : Boolean = {
    return showFromToRange
  }
  
  /**
   * Whether a range can be specified.
   */
  def setShowFromToRange(showFromToRange : Boolean) : Unit = {
    // This is only a flag; FromCaption and ToCaption keep their values when it is false.
    this.showFromToRange = showFromToRange
  }
  
  /**
   * Minimum year.
   */
  def getMinYear : Int = {
    return minYear
  }
  
  /**
   * Minimum year.
   */
  def setMinYear(minYear : Int) : Unit = {
    // MinYear and MaxYear both start at 0 and are set independently, so nothing here ensures the
    // minimum does not exceed the maximum.
    this.minYear = minYear
  }
  
  /**
   * Maximum year.
   */
  def getMaxYear : Int = {
    return maxYear
  }
  
  /**
   * Maximum year.
   */
  def setMaxYear(maxYear : Int) : Unit = {
    this.maxYear = maxYear
  }
  def readFields : java.util.List[DateRangeField] = {
    // An unmodifiable view, not a snapshot: later changes through getFields show in it.
    return Collections.unmodifiableList(this.getFields)
  }
  def readFromCaption : ModelText = {
    return this.getFromCaption
  }
  def readToCaption : ModelText = {
    return this.getToCaption
  }
  def readFieldsPerRow : Int = {
    return this.getFieldsPerRow
  }
  def readShowFromToRange : Boolean = {
    return this.isShowFromToRange
  }
  def readMinYear : Int = {
    return this.getMinYear
  }
  def readMaxYear : Int = {
    return this.getMaxYear
  }
}
