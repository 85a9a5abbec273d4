package com.dravivo.core.actionmanagement

import com.dravivo.systemwideinterfaces.core.IContext
import org.json.JSONObject

/**
 * An action the core runs in a context: a microflow, a Java action, a retrieval. Its name and meta
 * information describe it in logs and in the list of running actions.
 */
abstract class CoreAction[R](private var context: IContext) {
  protected var metaInfo: JSONObject = new JSONObject()
  private var systemAction = false

  def getContext: IContext = context

  /** Lets the action run in another context: an async action hands the wrapped one its own. */
  def setContext(context: IContext): Unit = this.context = context

  @throws(classOf[Exception])
  def execute(): R

  def getActionName: String = getClass.getSimpleName

  /** The action itself; an action that wraps another returns the one it wraps. */
  def getUnwrappedAction: CoreAction[_] = this

  def getMetaInfo: JSONObject = metaInfo

  def isSystemAction: Boolean = systemAction

  def setSystemAction(systemAction: Boolean): Unit = this.systemAction = systemAction
}
