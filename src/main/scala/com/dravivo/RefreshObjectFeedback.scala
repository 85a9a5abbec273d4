/*
 * Feedback for refreshing one object, targeted at the system. The object id is kept in params
 * under "ObjectId"; it starts as null with the one-argument constructor and is replaced by
 * setObjectId.
 */
package com.dravivo

import com.dravivo.systemwideinterfaces.core.IContext
import com.dravivo.systemwideinterfaces.core.{IFeedback, Feedback}

class RefreshObjectFeedback(context: IContext, objectId: String) extends Feedback(null) {
  private val keyName: String = "ObjectId"

  def this(context: IContext) {
    this(context, null)
  }

  def getKeyName: String = keyName

  def setObjectId(objectId: String) {
    params.put(getKeyName, objectId)
  }

  def getObjectId: String = params.get(getKeyName).asInstanceOf[String]

  {
    feedbackType = IFeedback.Type.REFRESH_OBJECT
    targetType = IFeedback.TargetType.SYSTEM
    params.put(getKeyName, objectId)
  }
}
