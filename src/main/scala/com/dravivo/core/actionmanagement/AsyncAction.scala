/*
 * Wraps a CoreAction so that it runs with its own cloned context, marked as client-async. The
 * constructor installs the clone into the wrapped action, so both share one context. execute
 * stamps a fresh random id and the current thread on it. It registers the context with the runtime
 * only while the action runs, and logs failures before rethrowing them.
 */
package com.dravivo.core.actionmanagement

import com.dravivo.ActionLogs.ActionManagerNode
import com.dravivo.core.component.ICore
import com.dravivo.core.component.MxRuntime
import com.dravivo.{CoreContext => MxCoreContext}
import com.dravivo.systemwideinterfaces.core.IContext
import com.dravivo.systemwideinterfaces.core.UserException
import com.dravivo.util.Exceptions.findException

import java.lang.ref.WeakReference
import java.util.UUID

class AsyncAction[R](runtime: MxRuntime, core: ICore, action: CoreAction[R])
  extends CoreAction[R](action.getContext.asInstanceOf[MxCoreContext].clone) {

  getContext.setExecutionType(IContext.ExecutionType.CLIENT_ASYNC)
  action.setContext(getContext)

  val contextRef = new WeakReference[IContext](getContext)

  override def execute: R = {
    try {
      getContext.setExecutionId(UUID.randomUUID.toString)
      getContext.setExecutionThread(Thread.currentThread)
      runtime.addExecutionContext(contextRef)
      action.execute
    } catch {
      case e: Error =>
        core.getLogger(ActionManagerNode).critical("Error in async action '" + action.getActionName + "'", e)
        throw e
      case e: Exception =>
        // Failures that contain a UserException are rethrown without being logged.
        if (findException(e, classOf[UserException]) == null)
          core.getLogger(ActionManagerNode).error("Exception in async action '" + action.getActionName + "'", e)
        throw e
    } finally {
      runtime.removeExecutionContext(contextRef)
    }
  }

  override def getUnwrappedAction = action.getUnwrappedAction
}
