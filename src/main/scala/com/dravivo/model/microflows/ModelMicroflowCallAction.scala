/*
 * Describes a call from one microflow to another: the target's qualified name, one mapping per
 * parameter, and the variable that receives the result.
 */
package com.dravivo.model.microflows

import java.util

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

/** Calls another microflow (by qualified name); its result goes into the output variable. */
class ModelMicroflowCallAction(container: ModelElement) extends ModelMicroflowAction(container) {
  @ModelProperty(name = "Microflow")
  protected var microflow: String = _

  @ModelProperty(name = "ParameterMappings", elementType = classOf[ModelParameterMapping])
  protected var parameterMappings: util.List[ModelParameterMapping] = new util.ArrayList[ModelParameterMapping]()

  /**
   * Starts as the empty string rather than null, unlike Microflow, which stays null until set.
   */
  @ModelProperty(name = "OutputVariableName")
  protected var outputVariableName: String = ""

  def getMicroflow: String = microflow

  def getParameterMappings: util.List[ModelParameterMapping] = parameterMappings

  def getOutputVariableName: String = outputVariableName
}
