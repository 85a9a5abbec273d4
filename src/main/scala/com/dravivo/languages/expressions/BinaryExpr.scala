package com.dravivo.languages.expressions

/** lhs operator rhs; the operator is one of and, or, =, !=, <, <=, >, >=, +, -, *, div, mod. */
class BinaryExpr(operator: String, lhs: Expr, rhs: Expr) extends Expr {
  def getOperator: String = operator
  def getLHS: Expr = lhs
  def getRHS: Expr = rhs

  override def toString: String = "(" + lhs + " " + operator + " " + rhs + ")"
}
