package com.dravivo.languages.expressions

import com.dravivo.systemwideinterfaces.core.IContext

/** A String (unquoted, XML entities as written), a java.lang.Long, a java.lang.Double or null. */
class LiteralExpr(value: AnyRef) extends Expr {
  def evaluateExpression(context: IContext, variables: java.util.Map[String, AnyRef]): AnyRef = value

  override def toString: String = value match {
    case s: String => "'" + s.replace("'", "''") + "'"
    case other => String.valueOf(other)
  }
}
