package com.dravivo.core.session

import java.util.concurrent.ConcurrentHashMap

import com.dravivo.systemwideinterfaces.core.{IDispatchableAction, ISession}

/**
 * Runs the actions of each session one after another: an action waits while another action of its
 * session runs. Actions without a session run at once.
 */
class ActionDispatching {
  private val locks = new ConcurrentHashMap[AnyRef, AnyRef]()

  def handleAction[R](action: IDispatchableAction[R]): R = {
    val session = action.getSession
    if (session == null) action.execute
    else locks.computeIfAbsent(session.getId, _ => new Object).synchronized(action.execute)
  }

  /** Forgets the session's lock once the session has ended. */
  def collectGarbage(session: ISession): Unit =
    if (session != null && session.getComponent != null && session.getComponent.sessionManager.getSession(session.getId) == null)
      locks.remove(session.getId)
}
