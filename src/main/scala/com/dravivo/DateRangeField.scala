package com.dravivo

import com.dravivo.model.texts.ModelText
import com.dravivo.modelstorage.ModelProperty

/**
 * An entry in DateRangeFilter's field list; caption and type are null until set.
 */
class DateRangeField(element : com.dravivo.modelstorage.ModelElement) extends com.dravivo.modelstorage.ModelElement(element) {
  
  /**
   * The caption of the field.
   */
  @ModelProperty(name = "Caption")
  private var caption : ModelText = null
  /**
   * The type of the field.
   */
  @ModelProperty(name = "Type")
  private var `type` : DateFieldType = null
  
  /**
   * The caption of the field.
   */
  def getCaption : ModelText = {
    return caption
  }
  
  /**
   * The caption of the field.
   */
  def setCaption(caption : ModelText) : Unit = {
    this.caption = caption
  }
  
  /**
   * The type of the field.
   */
  def getType : DateFieldType = {
    return `type`
  }
  
  /**
   * The type of the field.
   */
  def setType(`type` : DateFieldType) : Unit = {
    // Backquoted because type is a Scala keyword.
    this.`type` = `type`
  }
  def readCaption : ModelText = {
    return this.getCaption
  }
  def readType : DateFieldType = {
    return this.getType
  }
}
