package com.dravivo.modules.microflowengine.actions

import java.util

import com.dravivo.core.CoreRuntimeException
import com.dravivo.core.component.LocalComponent
import com.dravivo.languages.mxexpressions.MxExpression
import com.dravivo.modules.microflowengine.microflow.Microflow

/**
 * Runs another microflow in the caller's context (and transaction) with the arguments (parameter name
 * -> expression) evaluated in the caller's scope; the result goes into the output variable, if any.
 */
class CallMicroflowAction(component: LocalComponent, microflowName: String, arguments: Seq[(String, MxExpression)],
                          outputVariableName: String) extends MicroflowAction {

  override def getName(): String = "CallMicroflow"

  override def execute(microflow: Microflow): AnyRef = {
    val model = component.store.getMicroflows().get(microflowName)
    if (model == null) throw new CoreRuntimeException("Microflow '" + microflow.getName() + "' calls '" + microflowName + "', which does not exist.")
    val values = new util.HashMap[String, AnyRef]()
    for ((parameter, expression) <- arguments) values.put(parameter, expression.evaluate(microflow.getContext(), microflow.getScopeVariables()))
    val result = component.microflowEngine.execute(component, microflow.getContext(), model, values)
    if (outputVariableName != null && outputVariableName.nonEmpty) microflow.getScope.setVariable(outputVariableName, result)
    result
  }
}
