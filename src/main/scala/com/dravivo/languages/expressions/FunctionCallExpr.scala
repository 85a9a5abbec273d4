package com.dravivo.languages.expressions

import scala.collection.JavaConverters._

/** A call of a named function; XPath names keep their dashes (starts-with, year-from-dateTime). */
class FunctionCallExpr(functionName: String, parameters: java.util.List[Expr]) extends Expr {
  def getFunctionName: String = functionName
  def getParameters: java.util.List[Expr] = parameters

  override def toString: String = parameters.asScala.mkString(functionName + "(", ", ", ")")
}
