/*
 * Turns a GenerateDocumentAction model element into a runnable DocumentExportAction. Parameter and
 * margin strings are parsed into expressions once here, so each microflow run only evaluates them.
 */
package com.dravivo

import com.dravivo.core.component.LocalComponent
import com.dravivo.languages.LanguageParser
import com.dravivo.languages.mxexpressions.MxExpression
import com.dravivo.model.microflows.ModelMicroflowAction
import com.dravivo.modules.microflowengine.actions.{MicroflowAction, MicroflowActionFactory}
import com.dravivo.systemwideinterfaces.DravivoRuntimeException

import java.{util => ju}
import java.util.ArrayList

import scala.collection.JavaConversions._

/**
 * Handles only GenerateDocumentAction; any other model action throws DravivoRuntimeException.
 */
class DocumentExportActionFactory extends MicroflowActionFactory {
  override def createMicroflowAction(component: LocalComponent, action: ModelMicroflowAction): MicroflowAction = {
    action match {
      case exportAction: GenerateDocumentAction => createDocumentExportAction(component, exportAction)
      case _ => throw new DravivoRuntimeException("Unknown microflow action: " + action)
    }
  }

  private def createDocumentExportAction(component: LocalComponent, action: GenerateDocumentAction): DocumentExportAction = {
    // Each mapping becomes a pair of its widget name and its argument parsed as an expression.
    val expressions = action.getUnmodifiableParameterMappings.map {
      mapping => {
        val expressionString: String = mapping.getArgumentValue
        val name: String = mapping.getWidgetNameValue
        val expression: MxExpression = LanguageParser.parseMxExpression(component, expressionString)
        (name, expression)
      }
    }

    // Always holds four entries in the order top, bottom, left, right, which DocumentExportAction
    // reads by index. A side whose margin is not overridden gets null, so nothing is parsed for
    // it.
    val marginExpressions = new ArrayList[MxExpression]()
    marginExpressions.add(if (action.isTopMarginOverridden) LanguageParser.parseMxExpression(component, action.getMarginTopInInchValue) else null)
    marginExpressions.add(if (action.isBottomMarginOverridden) LanguageParser.parseMxExpression(component, action.getMarginBottomInInchValue) else null)
    marginExpressions.add(if (action.isLeftMarginOverridden) LanguageParser.parseMxExpression(component, action.getMarginLeftInInchValue) else null)
    marginExpressions.add(if (action.isRightMarginOverridden) LanguageParser.parseMxExpression(component, action.getMarginRightInInchValue) else null)

    // If two mappings share a widget name, the later put replaces the earlier one.
    val mxMapOfParameters = new ju.HashMap[String, MxExpression]
    expressions.foreach {
      case (key, value) => mxMapOfParameters.put(key, value)
    }
    // The file variable becomes the name of the variable that holds the document object at run
    // time.
    new DocumentExportAction(
      component,
      mxMapOfParameters,
      action.getDocumentTemplateValue,
      action.getDocumentTypeValue,
      action.getLanguageSettingValue,
      action.getFileVariableValue,
      action.getLanguageVariableValue,
      marginExpressions)
  }

}

/**
 * Delegates to MicroflowActionRegistry for the model classes this factory accepts.
 */
object DocumentExportActionFactory {
  def getModelActionClasses: java.util.Set[Class[_ <: ModelMicroflowAction]] = MicroflowActionRegistry.MODULE$.getMicroflowActionTypes
}
