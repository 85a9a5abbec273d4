/*
 * Records a validation error from a microflow. The target object's id comes from a named variable,
 * and the parameter expressions are evaluated to fill a localised message. The message is then
 * attached to one member through a DataValidationInfo that is added to the microflow's context.
 */
package com.dravivo

import scala.collection.JavaConverters._

import com.dravivo.core.component.ICore
import com.dravivo.core.objectmanagement.DataValidationInfo
import com.dravivo.languages.mxexpressions.MxExpression
import com.dravivo.modules.microflowengine.actions.MicroflowAction
import com.dravivo.modules.microflowengine.microflow.Microflow
import com.dravivo.modules.microflowengine.MicroflowUtil._

class AddValidationFeedbackAction(
  core: ICore,
  variableName: String,
  memberName: String,
  message: String,
  parameters: List[MxExpression]
) extends MicroflowAction {

  override def getName(): String = "AddValidationFeedback"

  override def getInputConstants(): java.util.Map[String, Object] = Map[String, Any](
    "memberName" -> memberName,
    "message" -> message,
    "parameters" -> parameters).asInstanceOf[Map[String, Object]].asJava

  /**
   * The input variables are the object variable plus every variable referenced by a parameter
   * expression; null parameters are skipped.
   */
  override def getInputVariableNames(): java.util.Set[String] =
    (Set[String](variableName)
      ++ parameters.filter(_ != null).flatMap(_.referencedVariables.asScala)).asJava

  def addValidationFeedback(microflow: Microflow) {
    val context = microflow.getContext
    val identifier = translateVariableValueToId(microflow.getVariable(variableName)).toLong
    val os = translateMicroflowExpressionListToEvaluatedValueArray(microflow, parameters.asJava)
    // The local message shadows the field, so this.message is the template key and os fills its
    // placeholders.
    val message = core.getInternationalizedString(context, this.message, os: _*)

    val validationInfo = new DataValidationInfo(identifier)
    validationInfo.addErrorField(memberName, message)
    context.addDataValidation(validationInfo)
  }

  override def execute(microflow: Microflow): Unit = addValidationFeedback(microflow)
}
