/*
 * Lets a ScheduledAction be dispatched under a given session by running its doExecute.
 */
package com.dravivo.core.actionmanagement

import com.dravivo.systemwideinterfaces.core.IDispatchableAction
import com.dravivo.systemwideinterfaces.core.ISession

class DispatchableScheduledAction[R](session: ISession, scheduledAction: ScheduledAction[R])
  extends IDispatchableAction[R] {

  override def execute = scheduledAction.doExecute
  
  override def getSession = session
}
