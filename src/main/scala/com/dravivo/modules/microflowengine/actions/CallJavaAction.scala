package com.dravivo.modules.microflowengine.actions

import com.dravivo.core.component.LocalComponent
import com.dravivo.languages.mxexpressions.MxExpression
import com.dravivo.modules.microflowengine.microflow.Microflow

/**
 * Runs a Java action (a UserAction subclass) in the microflow's context: its constructor gets the
 * context and the evaluated arguments in order; the result goes into the output variable, if any.
 */
class CallJavaAction(component: LocalComponent, javaAction: String, arguments: Seq[MxExpression],
                     outputVariableName: String) extends MicroflowAction {

  override def getName(): String = "CallJavaAction"

  override def execute(microflow: Microflow): AnyRef = {
    val values = arguments.map(_.evaluate(microflow.getContext(), microflow.getScopeVariables()))
    val action = component.actionFactory.createJavaAction(microflow.getContext(), javaAction, microflow.getContext() +: values)
    val result = component.actionManager.execute(action)
    if (outputVariableName != null && outputVariableName.nonEmpty) microflow.getScope.setVariable(outputVariableName, result)
    result
  }
}
