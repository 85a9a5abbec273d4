/*
 * Asks for a refresh of every object of one class. The class name lives in params under
 * "ObjectClass", starts as null with the one-argument constructor and can be replaced through
 * setObjectClass.
 */
package com.dravivo

import com.dravivo.systemwideinterfaces.core.IContext
import com.dravivo.systemwideinterfaces.core.{IFeedback, Feedback}

class RefreshClassFeedback(context: IContext, objectType: String) extends Feedback(context) {
  private val keyName: String = "ObjectClass"

  def this(context: IContext) {
    this(context, null)
  }

  def getKeyName: String = keyName

  def setObjectClass(objectClass: String) {
    params.put(getKeyName, objectClass)
  }

  def getObjectClass: String = params.get(getKeyName).asInstanceOf[String]

  {
    // Runs after keyName is set because the class body initializes in order; placed earlier, it
    // would store under a null key.
    feedbackType = IFeedback.Type.REFRESH_CLASS
    params.put(getKeyName, objectType)
  }
}
