/*
 * Microflow action that describes validation feedback: a feedback text template, the name of the
 * validation variable, and an attribute and an association as plain strings, each mapped to a
 * model property by its annotation. No method checks or links these values. Getters return the
 * stored reference and each read method delegates to its getter, so unset fields come back null.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelProperty

class ValidationFeedbackAction(element : com.dravivo.modelstorage.ModelElement) extends com.dravivo.model.microflows.ModelMicroflowAction(element) {
  
  @ModelProperty(name = "FeedbackTemplate")
  private var feedbackTemplate : com.dravivo.model.microflows.ModelTextTemplate = null
  @ModelProperty(name = "ValidationVariableName")
  private var validationVariableName : String = null
  /**
   * Attribute and association are independent strings; nothing here requires one of them or stops
   * both being set.
   */
  @ModelProperty(name = "Attribute")
  private var attribute : String = null
  @ModelProperty(name = "Association")
  private var association : String = null
  
  
  def getFeedbackTemplate : com.dravivo.model.microflows.ModelTextTemplate = {
    return feedbackTemplate
  }
  
  def setFeedbackTemplate(feedbackTemplate : com.dravivo.model.microflows.ModelTextTemplate) : Unit = {
    this.feedbackTemplate = feedbackTemplate
  }
  
  
  def getValidationVariableName : String = {
    return validationVariableName
  }
  
  def setValidationVariableName(validationVariableName : String) : Unit = {
    this.validationVariableName = validationVariableName
  }
  
  
  def getAttribute : String = {
    return attribute
  }
  
  def setAttribute(attribute : String) : Unit = {
    this.attribute = attribute
  }
  
  
  def getAssociation : String = {
    return association
  }
  
  def setAssociation(association : String) : Unit = {
    this.association = association
  }
  def readFeedbackTemplate : com.dravivo.model.microflows.ModelTextTemplate = {
    return this.getFeedbackTemplate
  }
  def readValidationVariableName : String = {
    return this.getValidationVariableName
  }
  def readAttribute : String = {
    return this.getAttribute
  }
  def readAssociation : String = {
    return this.getAssociation
  }
}
