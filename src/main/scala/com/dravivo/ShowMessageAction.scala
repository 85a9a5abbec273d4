/*
 * Microflow action that holds a message text template, a MessageLevel and a blocking flag, each
 * mapped to a model property through its annotation. The read methods just delegate to the
 * getters.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelProperty

class ShowMessageAction(element : com.dravivo.modelstorage.ModelElement) extends com.dravivo.model.microflows.ModelMicroflowAction(element) {
  
  @ModelProperty(name = "Template")
  private var template : com.dravivo.model.microflows.ModelTextTemplate = null
  /**
   * The field name is backquoted because type is a Scala keyword; the model property name stays
   * Type.
   */
  @ModelProperty(name = "Type")
  private var `type` : MessageLevel = null
  /**
   * False unless set.
   */
  @ModelProperty(name = "Blocking")
  private var blocking : Boolean = false
  
  
  def getTemplate : com.dravivo.model.microflows.ModelTextTemplate = {
    return template
  }
  
  def setTemplate(template : com.dravivo.model.microflows.ModelTextTemplate) : Unit = {
    this.template = template
  }
  
  
  def getType : MessageLevel = {
    return `type`
  }
  
  def setType(`type` : MessageLevel) : Unit = {
    this.`type` = `type`
  }
  
  
  def isBlocking : Boolean = {
    return blocking
  }
  
  def setBlocking(blocking : Boolean) : Unit = {
    this.blocking = blocking
  }
  def readTemplate : com.dravivo.model.microflows.ModelTextTemplate = {
    return this.getTemplate
  }
  def readType : MessageLevel = {
    return this.getType
  }
  def readBlocking : Boolean = {
    return this.isBlocking
  }
}
