package com.dravivo.systemwideinterfaces.core

import java.lang.ref.WeakReference

import com.dravivo.core.component.MxRuntime

/**
 * An action whose context the runtime lists among its current executions while it runs, under the
 * action's execution id, type and thread.
 */
trait IMonitoredAction[T] {
  def executionId: String

  def executionType: IContext.ExecutionType

  def monitorContext: IContext

  def monitor(runtime: MxRuntime, action: => T): T = {
    val context = monitorContext
    context.setExecutionId(executionId)
    context.setExecutionType(executionType)
    context.setExecutionThread(Thread.currentThread)
    val reference = new WeakReference[IContext](context)
    runtime.addExecutionContext(reference)
    try action
    finally runtime.removeExecutionContext(reference)
  }
}
