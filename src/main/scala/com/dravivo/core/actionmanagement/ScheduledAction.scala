package com.dravivo.core.actionmanagement

/** A core action that the scheduler runs when its time has come. */
class ScheduledAction[R](actionManager: ActionManager, action: CoreAction[R]) {
  def doExecute: R = actionManager.execute(action)
}
