/*
 * Microflow action that builds an internationalized text message and adds it to the running
 * context as feedback. getInputConstants and getInputVariableNames report the action's fixed
 * inputs and the variables its parameter expressions read. execute evaluates the parameters and
 * hands the resulting message to the context.
 */
package com.dravivo

import scala.collection.JavaConversions._

import com.dravivo.core.component.ICore
import com.dravivo.languages.mxexpressions.MxExpression
import com.dravivo.modules.microflowengine.MicroflowUtil
import com.dravivo.modules.microflowengine.actions.MicroflowAction
import com.dravivo.modules.microflowengine.microflow.Microflow
import com.dravivo.systemwideinterfaces.core.IFeedback.MessageType

class SendTextMessageAction(private val core: ICore,
                            private val messageType: MessageType,
                            private val message: String,
                            private val parameters: List[MxExpression],
                            private val blocking: java.lang.Boolean) extends MicroflowAction {

  def getName(): String = {
    return "SendTextMessage"
  }

  override def getInputConstants(): java.util.Map[String, Object] = {
    // The JavaConversions import turns the Scala Map into a java.util.Map, and parameters goes in
    // as the Scala List.
    return Map[String, Object](
      "messageType" -> messageType,
      "blocking" -> blocking,
      "message" -> message,
      "parameters" -> parameters
    )
  }

  override def getInputVariableNames(): java.util.Set[String] = {
    // Null expressions are skipped and duplicates collapse in the set: expressions referencing x,
    // then null, then x and y, yield {x, y}.
    return setAsJavaSet(parameters.
      filter(expression => expression != null).
      flatMap(expression => asScalaBuffer(expression.referencedVariables)).
      toSet)
  }

  def sendTextMessage(microflow: Microflow): Unit = {
    val context = microflow.getContext()
    // Values are evaluated in list order and passed on as varargs in that same order.
    val parameterValues = MicroflowUtil.translateMicroflowExpressionListToEvaluatedValueArray(microflow, parameters)

    val messageString = core.getInternationalizedString(context, message, parameterValues: _*)

    val feedback = new TextMessageFeedback(context)
    feedback.setMessageBlock(blocking)
    feedback.setMessageContent(messageString)
    feedback.setMessageType(messageType)

    context.addFeedback(feedback)
  }

  def execute(microflow: Microflow): Any = {
    sendTextMessage(microflow)
  }

}
