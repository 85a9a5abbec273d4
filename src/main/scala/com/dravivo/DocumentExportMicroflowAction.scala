/*
 * Microflow action that exports a document: execute calls exportDocument, which evaluates the
 * parameter expressions in the microflow's context, reads the template object, picks the language,
 * maps DocumentType to DocumentGenerator.DocType, evaluates four margins and hands all of it to
 * the DocumentGenerator singleton, returning its IDravivoObject. getInputConstants and
 * getInputVariableNames expose the configured values and the variable names the action reads.
 */
package com.dravivo

import scala.collection.JavaConverters._

import com.dravivo.core.component.LocalComponent
import com.dravivo.languages.mxexpressions.MxExpression
import com.dravivo.modules.microflowengine.actions.MicroflowAction
import com.dravivo.modules.microflowengine.microflow.Microflow
import com.dravivo.modules.microflowengine.MicroflowUtil
import com.dravivo.systemwideinterfaces.core.IDravivoObject
import com.dravivo.documentexporter.DocumentGenerator
import com.dravivo.core.session.Language

class DocumentExportMicroflowAction(
        component: LocalComponent,
        expressions: java.util.Map[String, MxExpression],
        templateId: String,
        documentType: DocumentType,
        languageSettingType: LanguageSettingType,
        templateVariableName: String,
        languageVariableName: String,
        marginExpressions: java.util.List[MxExpression]
        ) extends MicroflowAction {
  
  /**
   * Keys of the getInputConstants map, also exposed through public getters.
   */
  private val documentTypeKey = "documentType"
  private val templateIdKey = "templateId"
  private val languageSettingTypeKey = "languageSettingType"
  private val marginOverridesKey = "marginOverrides"

  private val parameterMappingKey = "parameterMapping"
  
  def getDocumentTypeKey() = documentTypeKey
  def getTemplateIdKey() = templateIdKey
  def getLanguageSettingTypeKey() = languageSettingTypeKey
  def getMarginOverridesKey() = marginOverridesKey
  def getParameterMappingKey() = parameterMappingKey
  
  def getName(): String = "DocumentExport"

  /**
   * Returns the raw constructor values, not evaluated results: the parameter expression map and
   * the margin expression list go in unchanged under the keys above.
   */
  def getInputConstants(): java.util.Map[java.lang.String,Object] = {
    Map(
        getParameterMappingKey() -> expressions.asInstanceOf[Object], 
        getDocumentTypeKey() -> documentType.asInstanceOf[Object],
        getTemplateIdKey() -> templateId.asInstanceOf[Object],
        getLanguageSettingTypeKey() -> languageSettingType.asInstanceOf[Object],
        getMarginOverridesKey() -> marginExpressions.asInstanceOf[Object]
    ).asJava
  }

  /**
   * Union of the template and language variable names, every variable read by a parameter
   * expression, and those read by non-null margin expressions; as a Set it drops duplicates, so
   * two expressions both reading a variable named Order add "Order" once.
   */
  def getInputVariableNames(): java.util.Set[java.lang.String] = {
    (Set(templateVariableName, languageVariableName) ++ getReferencedVariableNames ++
        marginExpressions.asScala.filter(_ != null).flatMap(expr => expr.referencedVariables().asScala)).asJava
  }
  
  def getReferencedVariableNames(): Iterable[java.lang.String] = {
    expressions.values.asScala.flatMap(expr => expr.referencedVariables().asScala)
  }
  
  def exportDocument(microflow: Microflow): IDravivoObject = {
    val context = microflow.getContext();
    // Each parameter name maps to its expression's result, evaluated against the scope variables
    // and then turned into an object list by MicroflowUtil.
    val map = expressions.asScala.map(
        entry => (entry._1 -> MicroflowUtil.translateVariableValueToObjectList(entry._2.evaluate(context, microflow.getScopeVariables())))
    )
    
    val templateObject = MicroflowUtil.translateVariableValueToObj(microflow.getVariable(templateVariableName))
    
    // Language comes from the session, the project default, or a microflow variable; the match has
    // no fallback case, so any other value throws MatchError.
    val language = languageSettingType match {
      case LanguageSettingType.CURRENTUSER => context.getSession.getLanguage
      case LanguageSettingType.PROJECTDEFAULT => component.runtime.getI18NModule.getDefaultLanguage(component)
      case LanguageSettingType.VARIABLE => {
        val variable = microflow.getVariable(languageVariableName)
        // A missing language variable fails with IllegalArgumentException whose message names the
        // microflow and the action caption.
        require(variable != null, "Language object should not be null for document generation (Microflow '%s', action '%s')."
            .format(microflow.getName, getCaption))
        new Language(component, MicroflowUtil.translateVariableValueToObj(variable))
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
    
    // Indices 0 to 3 are read as top, bottom, left and right, so the list needs at least four
    // entries; a null entry yields a null margin.
    val marginTop = evaluateMargin(marginExpressions.get(0), microflow, context)
    val marginBottom =  evaluateMargin(marginExpressions.get(1), microflow, context)
    val marginLeft = evaluateMargin(marginExpressions.get(2), microflow, context)
    val marginRight = evaluateMargin(marginExpressions.get(3), microflow, context)

    DocumentGenerator.getInstance.exportToIDravivoObject(microflow.getContext, templateId, docType, map.asJava, templateObject, language, marginTop, marginBottom, marginLeft, marginRight)
  }
  
  def execute(microflow: Microflow): Object = {
    exportDocument(microflow)
  }
  
  /**
   * Returns a boxed Double so a missing expression can pass through as null; a non-null result
   * must be a Number, e.g. an Integer 1 becomes 1.0, otherwise the cast throws ClassCastException.
   */
  private def evaluateMargin(expression: MxExpression, microflow: Microflow, context: com.dravivo.systemwideinterfaces.core.IContext):java.lang.Double = {
    if (expression == null) null else expression.evaluate(context, microflow.getScopeVariables).asInstanceOf[Number].doubleValue
  }
}
