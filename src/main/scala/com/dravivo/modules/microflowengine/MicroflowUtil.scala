package com.dravivo.modules.microflowengine

import java.util

import com.dravivo.core.component.LocalComponent
import com.dravivo.languages.LanguageParser
import com.dravivo.languages.mxexpressions.MxExpression
import com.dravivo.model.microflows.ModelTextTemplate
import com.dravivo.modules.microflowengine.microflow.Microflow
import com.dravivo.systemwideinterfaces.DravivoRuntimeException
import com.dravivo.systemwideinterfaces.core.{IDravivoIdentifier, IDravivoObject}

import scala.collection.JavaConverters._

/**
 * Conversions of the values of microflow variables: an object variable holds an IDravivoObject or the
 * id of one, a list variable a java.util.List of them.
 */
object MicroflowUtil {
  def translateVariableValueToObj(value: AnyRef): IDravivoObject = value match {
    case null => null
    case obj: IDravivoObject => obj
    case id: IDravivoIdentifier => id.getObject
    case other => throw new DravivoRuntimeException("'" + other + "' is not an object.")
  }

  def translateVariableValueToId(value: AnyRef): IDravivoIdentifier = value match {
    case null => null
    case obj: IDravivoObject => obj.getId
    case id: IDravivoIdentifier => id
    case other => throw new DravivoRuntimeException("'" + other + "' is not an object.")
  }

  def translateVariableValueToObjectList(value: AnyRef): util.List[IDravivoObject] =
    new util.ArrayList[IDravivoObject](toSeq(value).map(translateVariableValueToObj).asJava)

  def translateVariableValueToIdList(value: AnyRef): util.List[IDravivoIdentifier] =
    new util.ArrayList[IDravivoIdentifier](toSeq(value).map(translateVariableValueToId).asJava)

  private def toSeq(value: AnyRef): Seq[AnyRef] = value match {
    case null => Nil
    case list: util.Collection[_] => list.asScala.toSeq.map(_.asInstanceOf[AnyRef])
    case single => Seq(single)
  }

  /** The expressions that fill a text template's {0}, {1}, ... */
  def createMicroflowExpressionsFromTemplate(component: LocalComponent, template: ModelTextTemplate): List[MxExpression] =
    template.getParameters.asScala.map(p => LanguageParser.parseMxExpression(component, p.getExpression)).toList

  /** The values of the expressions in the microflow's scope (null for a null expression). */
  def translateMicroflowExpressionListToEvaluatedValueArray(microflow: Microflow, expressions: util.List[MxExpression]): Array[AnyRef] =
    expressions.asScala.map(e => if (e == null) null else e.evaluate(microflow.getContext(), microflow.getScopeVariables())).toArray
}
