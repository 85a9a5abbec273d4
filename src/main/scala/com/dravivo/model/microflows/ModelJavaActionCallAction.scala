package com.dravivo.model.microflows

import java.util

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

/**
 * Calls a Java action: "Module.Action" names the class module.actions.Action (module in lower case),
 * a name with a lower-case package is taken as the class name itself. The arguments follow the
 * context in the action's constructor, in the order of the mappings; the result goes into the output
 * variable.
 */
class ModelJavaActionCallAction(container: ModelElement) extends ModelMicroflowAction(container) {
  @ModelProperty(name = "JavaAction")
  protected var javaAction: String = _

  @ModelProperty(name = "ParameterMappings", elementType = classOf[ModelParameterMapping])
  protected var parameterMappings: util.List[ModelParameterMapping] = new util.ArrayList[ModelParameterMapping]()

  @ModelProperty(name = "OutputVariableName")
  protected var outputVariableName: String = ""

  def getJavaAction: String = javaAction

  def getParameterMappings: util.List[ModelParameterMapping] = parameterMappings

  def getOutputVariableName: String = outputVariableName
}
