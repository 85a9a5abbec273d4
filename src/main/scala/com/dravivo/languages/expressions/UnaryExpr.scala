package com.dravivo.languages.expressions

/** A prefix operator on one operand; "-" is the only one so far. */
class UnaryExpr(operator: String, expr: Expr) extends Expr {
  def getOperator: String = operator
  def getExpr: Expr = expr

  override def toString: String = operator + expr
}
