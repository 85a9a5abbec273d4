package com.dravivo.languages

import com.dravivo.core.component.LocalComponent
import com.dravivo.languages.mxexpressions.{MxExpression, ParsedMxExpression}
import com.dravivo.languages.mxpath.MxPathParser

/** Parses the expressions of the model. */
object LanguageParser {
  /** A microflow expression, e.g. "'Hello ' + $Customer/Name" or "if $Age >= 18 then 'adult' else 'minor'". */
  def parseMxExpression(component: LocalComponent, expression: String): MxExpression =
    new ParsedMxExpression(component, expression, new MxPathParser(expression, null, true).parseExpression())
}
