package com.dravivo.systemwideinterfaces.core

import java.util

/** Feedback for the client, raised in a context: its kind, its target and its arguments. */
class Feedback(context: IContext) extends IFeedback {
  protected var feedbackType: IFeedback.Type = _
  protected var targetType: IFeedback.TargetType = IFeedback.TargetType.COMPONENT
  protected val params: util.Map[String, Any] = new util.LinkedHashMap[String, Any]()

  override def getType: IFeedback.Type = feedbackType

  override def getTargetType: IFeedback.TargetType = targetType

  override def getParams: util.Map[String, Object] = params.asInstanceOf[util.Map[String, Object]]

  override def getContext: IContext = context
}
