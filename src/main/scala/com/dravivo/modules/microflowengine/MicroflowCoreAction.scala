package com.dravivo.modules.microflowengine

import java.util

import com.dravivo.core.actionmanagement.CoreAction
import com.dravivo.core.component.LocalComponent
import com.dravivo.model.microflows.ModelMicroflow
import com.dravivo.systemwideinterfaces.core.IContext

/** The core action that runs a microflow with its arguments (by parameter name). */
class MicroflowCoreAction(component: LocalComponent, context: IContext, model: ModelMicroflow, arguments: util.Map[String, AnyRef])
  extends CoreAction[AnyRef](context) {

  override def execute(): AnyRef = component.microflowEngine.execute(component, getContext, model, arguments)

  override def getActionName: String = model.getQualifiedName
}
