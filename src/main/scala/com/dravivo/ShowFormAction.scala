package com.dravivo

import com.dravivo.modelstorage.ModelProperty

/**
 * Show form action for microflows
 */
class ShowFormAction(element : com.dravivo.modelstorage.ModelElement) extends com.dravivo.model.microflows.ModelMicroflowAction(element) {
  
  /**
   * Form settings
   */
  @ModelProperty(name = "FormSettings")
  private var formSettings : FormSettings2 = null
  /**
   * Name of the context object variable
   */
  @ModelProperty(name = "FormObjectVariable")
  private var formObjectVariable : String = null
  
  /**
   * Form settings
   */
  def getFormSettings : FormSettings2 = {
    return formSettings
  }
  
  /**
   * Form settings
   */
  def setFormSettings(formSettings : FormSettings2) : Unit = {
    // Stores the reference as given; null is accepted, and getFormSettings then returns null.
    this.formSettings = formSettings
  }
  
  /**
   * Name of the context object variable
   */
  def getFormObjectVariable : String = {
    return formObjectVariable
  }
  
  /**
   * Name of the context object variable
   */
  def setFormObjectVariable(formObjectVariable : String) : Unit = {
    // Holds a variable name, not the object; nothing here checks that such a variable exists.
    this.formObjectVariable = formObjectVariable
  }
  def readFormSettings : FormSettings2 = {
    return this.getFormSettings
  }
  def readFormObjectVariable : String = {
    return this.getFormObjectVariable
  }
}
