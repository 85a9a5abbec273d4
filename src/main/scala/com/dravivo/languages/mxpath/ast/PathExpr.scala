package com.dravivo.languages.mxpath.ast

import com.dravivo.languages.expressions.Expr

import scala.collection.JavaConverters._
import scala.collection.mutable.ArrayBuffer

/**
 * One step of an XPath path: a qualified name (entity, association or attribute), the predicates
 * written after it in order, and the next step.
 */
class PathExpr(val identifier: String) extends Expr {

  var subpath: PathExpr = _

  val expressions: ArrayBuffer[Expr] = ArrayBuffer()

  def getSubpath: PathExpr = subpath

  def getExpressions: java.util.List[Expr] = expressions.asJava

  def addExpression(expression: Expr): Unit = expressions += expression

  override def toString: String =
    identifier + expressions.map("[" + _ + "]").mkString + (if (subpath == null) "" else "/" + subpath)
}
