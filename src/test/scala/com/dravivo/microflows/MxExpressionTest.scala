/*
 * Evaluates standalone expressions with no component or context, covering string joining, integer
 * arithmetic giving Long, div giving a decimal, conditions with empty, enumeration literals and
 * the variables an expression uses.
 */
package com.dravivo.microflows

import java.util

import com.dravivo.languages.LanguageParser
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class MxExpressionTest {
  private def eval(text: String, vars: (String, AnyRef)*): AnyRef = {
    val map = new util.HashMap[String, AnyRef]()
    vars.foreach { case (k, v) => map.put(k, v) }
    LanguageParser.parseMxExpression(null, text).evaluate(null, map)
  }

  @Test def evaluates(): Unit = {
    assertEquals("Hi Ann!", eval("'Hi ' + $Name + '!'", "Name" -> "Ann"))
    assertEquals(7L, eval("1 + 2 * 3"))
    assertEquals(2.5, eval("5 div 2"))
    assertEquals("adult", eval("if $Age >= 18 and not($Age = empty) then 'adult' else 'minor'", "Age" -> Integer.valueOf(20)))
    assertEquals(true, eval("$X = empty or $X != 'a'", "X" -> null))
    assertEquals("Red", eval("MyFirstModule.Color.Red"))
    // Each variable is listed once, in order of first use: $A + $B + $A gives A, B.
    assertEquals(util.Arrays.asList("A", "B"), LanguageParser.parseMxExpression(null, "$A + $B + $A").referencedVariables())
  }
}
