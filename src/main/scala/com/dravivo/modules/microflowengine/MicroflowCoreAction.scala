package com.dravivo.modules.microflowengine

import java.util

import com.dravivo.CoreContext
import com.dravivo.core.actionmanagement.CoreAction
import com.dravivo.core.component.LocalComponent
import com.dravivo.model.microflows.ModelMicroflow
import com.dravivo.systemwideinterfaces.core.IContext

/**
 * The core action that runs a microflow with its arguments (by parameter name). Unless its context is
 * in a transaction already, the microflow runs in one of its own: committed when it ends, rolled back
 * when it fails.
 */
class MicroflowCoreAction(component: LocalComponent, context: IContext, model: ModelMicroflow, arguments: util.Map[String, AnyRef])
  extends CoreAction[AnyRef](context) {

  override def execute(): AnyRef = {
    val context = getContext
    if (context.isInTransaction) return component.microflowEngine.execute(component, context, model, arguments)
    val transaction = context.getTransactionId
    val bus = component.connectionBus.getConnectionBusImpl
    try {
      val result = component.microflowEngine.execute(component, context, model, arguments)
      bus.commitTransaction(transaction)
      result
    } catch {
      case e: Throwable =>
        bus.rollbackTransaction(transaction)
        throw e
    } finally context match {
      case c: CoreContext => c.endTransaction()
      case _ =>
    }
  }

  override def getActionName: String = model.getQualifiedName
}
