package com.dravivo.languages.mxpath.ast

import com.dravivo.languages.expressions.AggregateFunction

/** A parsed XPath query: the path from its entity on, and the aggregate around it (null if none). */
class MxPathQuery(val aggregateFunction: AggregateFunction, val pathExpr: PathExpr) {

  override def toString: String =
    if (aggregateFunction == null) "//" + pathExpr
    else aggregateFunction.name.toLowerCase + "(//" + pathExpr + ")"
}
