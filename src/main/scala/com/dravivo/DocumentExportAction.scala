/*
 * Runs a document-generation step inside a microflow. The factory builds it from already parsed
 * parameter and margin expressions. At run time, execute calls exportDocument, which does five
 * things: it evaluates each parameter expression against the microflow's scope variables, reads
 * the document object from a named variable, picks a language, maps the model document type to the
 * generator's type, and evaluates the four optional margins. All of it then goes to the
 * DocumentGenerator singleton. getInputConstants and getInputVariableNames describe the same
 * configuration to the engine.
 */
package com.dravivo

import com.dravivo.core.component.LocalComponent
import com.dravivo.core.session.Language
import com.dravivo.documentexporter.DocumentGenerator
import com.dravivo.languages.mxexpressions.MxExpression
import com.dravivo.modules.microflowengine.MicroflowUtil
import com.dravivo.modules.microflowengine.actions.MicroflowAction
import com.dravivo.systemwideinterfaces.core.IDravivoObject

import com.dravivo.modules.microflowengine.microflow.Microflow

import java.{util => ju}

import scala.collection.JavaConversions._

class DocumentExportAction(private val component: LocalComponent,
                           private val expressions: java.util.Map[String, MxExpression],
                           private val templateId: String,
                           private val documentType: DocumentType,
                           private val languageSettingType: LanguageSettingType,
                           private val documentVariableName: String,
                           private val languageVariableName: String,
                           private val marginExpressions: java.util.List[MxExpression]) extends MicroflowAction {

  private val documentTypeKey = "documentType"
  private val templateIdKey = "templateId"
  private val languageSettingTypeKey = "languageSettingType"
  private val marginOverridesKey = "marginOverrides"
  private val parameterMappingKey = "parameterMapping"

  def getParameterMappingKey = parameterMappingKey

  def getMarginOverridesKey = marginOverridesKey

  def getLanguageSettingTypeKey = languageSettingTypeKey

  def getTemplateIdKey = templateIdKey

  def getDocumentTypeKey = documentTypeKey

  def getName: String = "DocumentExport"

  /**
   * The JavaConversions import turns this Scala map into a java.util.Map; readers should look
   * values up through the matching get...Key methods.
   */
  override def getInputConstants: ju.Map[String, Object] = Map[String, Object](
    getParameterMappingKey -> expressions,
    getDocumentTypeKey -> documentType,
    getTemplateIdKey -> templateId,
    getLanguageSettingTypeKey -> languageSettingType,
    getMarginOverridesKey -> marginExpressions)

  /**
   * Set union drops repeats. With document variable "Doc", language variable "Lang" and
   * expressions that reference "Doc" and "Order", the result is {Doc, Lang, Order}. The language
   * variable is listed whatever the language setting.
   */
  override def getInputVariableNames: ju.Set[String] = {
    val set: Set[String] = Set(documentVariableName, languageVariableName)
    set ++ getReferencedVariableNames
  }

  def getReferencedVariableNames = {
    expressions.values().flatMap(e => e.referencedVariables): Iterable[String]
  }

  def exportDocument(microflow: Microflow): IDravivoObject = {
    val context = microflow.getContext

    // Every run re-evaluates each parameter expression and maps its name to the value converted to
    // an object list.
    val newVars = for {
      (s, expression) <- expressions
    } yield s -> MicroflowUtil.translateVariableValueToObjectList(expression.evaluate(context, microflow.getScopeVariables))

    val doc = MicroflowUtil.translateVariableValueToObj(microflow.getVariable(documentVariableName))

    // A setting outside these three cases throws MatchError.
    val language = languageSettingType match {
      case LanguageSettingType.CURRENTUSER =>
        context.getSession.getLanguage
      case LanguageSettingType.PROJECTDEFAULT =>
        component.runtime.getI18NModule.getDefaultLanguage(component)
      case LanguageSettingType.VARIABLE =>
      {
        val languageVariable = microflow.getVariable(languageVariableName)
        // Only the VARIABLE setting needs this variable. A null value throws
        // IllegalArgumentException, and the message names the microflow and the action caption.
        require(languageVariable != null, "Language object should not be null for document generation (Microflow '%s', action '%s')."
          .format(microflow.getName, getCaption))
        new Language(component, MicroflowUtil.translateVariableValueToObj(languageVariable))
      }
    }

    val docType = documentType match {
      case DocumentType.DOC => DocumentGenerator.DocType.DOC
      case DocumentType.DOCX => DocumentGenerator.DocType.DOCX
      case DocumentType.RTF => DocumentGenerator.DocType.RTF
      case DocumentType.ODT => DocumentGenerator.DocType.ODT
      case DocumentType.PDF => DocumentGenerator.DocType.PDF
      case DocumentType.HTML => DocumentGenerator.DocType.HTML
    }

    // The indices rely on the factory's fill order: top, bottom, left, right. A list shorter than
    // four throws IndexOutOfBoundsException.
    val topMargin = evaluateToDouble(marginExpressions(0), microflow, context)
    val bottomMargin = evaluateToDouble(marginExpressions(1), microflow, context)
    val leftMargin = evaluateToDouble(marginExpressions(2), microflow, context)
    val rightMargin = evaluateToDouble(marginExpressions(3), microflow, context)

    DocumentGenerator.getInstance.exportToIDravivoObject(
      microflow.getContext,
      templateId,
      docType,
      newVars,
      doc,
      language,
      topMargin,
      bottomMargin,
      leftMargin,
      rightMargin)
  }

  def execute(microflow: Microflow): Object = {
    exportDocument(microflow)
  }

  /**
   * A null expression means the margin is not overridden and gives null. Any other result must be
   * a Number: an integer 1 becomes 1.0, while a non-number throws ClassCastException.
   */
  private def evaluateToDouble(expression: MxExpression, microflow: Microflow, context: com.dravivo.systemwideinterfaces.core.IContext): java.lang.Double = {
    if (expression == null) {
      return null
    }

    val evaluationResult = expression.evaluate(context, microflow.getScopeVariables)
    evaluationResult.asInstanceOf[Number].doubleValue()
  }
}
