/*
 * Turns XPath or microflow-expression text into an AST by recursive descent. The tokenizer next
 * keeps exactly one current token in the mutable fields pos, kind, text and start; the constructor
 * reads the first token, and each parse method inspects the current token and calls next to
 * consume it. Precedence runs from or, through and, comparison, additive and multiplicative, down
 * to unary and primary, with each binary level built by binaryLoop. parseQuery puts an optional
 * aggregate around a path, while parseExpression reads one whole expression. Every syntax error
 * raises a DravivoRuntimeException naming the character offset.
 */
package com.dravivo.languages.mxpath

import com.dravivo.languages.expressions._
import com.dravivo.languages.mxpath.ast.{MxPathQuery, PathExpr}
import com.dravivo.systemwideinterfaces.DravivoRuntimeException

/**
 * Parses an XPath query such as "//Sales.Order[Sales.Order_Customer/Sales.Customer/Name = 'x']/Total"
 * or "count(//Sales.Order)" into its AST. Variables ($name) take their value from the given map
 * (null means none); tokens such as '[%CurrentUser%]' are string literals.
 */
class MxPathASTBuilder {

  /**
   * A new parser is built per call because its token state is consumed as it parses.
   */
  def buildMxPathQueryAST(variables: java.util.Map[String, AnyRef], xpath: String): MxPathQuery =
    new MxPathParser(xpath, variables).parseQuery()
}

private[languages] object MxPathParser {
  val Aggregates = Set("count", "sum", "avg", "min", "max")
  val Comparisons = Set("=", "!=", "<", "<=", ">", ">=")
}

/**
 * Recursive descent over the XPath text; each token is read when the grammar reaches it. As a
 * parser of microflow expressions (expression = true) it reads $variable/Member/... as a
 * VariableExpr, true/false/empty as literals, "if c then a else b" as the call if(c, a, b) and a
 * qualified name (an enumeration value such as Module.Color.Red) as the literal of its last part.
 */
private[languages] class MxPathParser(xpath: String, variables: java.util.Map[String, AnyRef], expression: Boolean = false) {
  import MxPathParser._

  // token kinds: N name, S string, D number, V variable, P punctuation (text), E end
  private var pos = 0
  /**
   * pos is the offset just after the current token and start is its first character; fail reports
   * that span.
   */
  private var kind = 'E'
  private var text = ""
  private var start = 0
  // The constructor reads the first token so that the parse methods find it ready.
  next()

  def parseQuery(): MxPathQuery = {
    val query =
      // A name is taken as an aggregate only when it is followed by "(", so a step named count
      // without brackets stays a path; "Count(" maps to the constant COUNT.
      if (kind == 'N' && Aggregates(text.toLowerCase) && peekChar == '(') {
        val function = AggregateFunction.valueOf(text.toUpperCase)
        next(); expect("(")
        val path = parsePath()
        expect(")")
        new MxPathQuery(function, path)
      } else new MxPathQuery(null, parsePath())
    // Any token left over, as in "//A/B x", is rejected.
    if (kind != 'E') fail("end of query")
    query
  }

  def parseExpression(): Expr = {
    val result = parseOr()
    if (kind != 'E') fail("end of expression")
    result
  }

  private def parsePath(): PathExpr = {
    if (isPunct("//")) next()
    parseSteps()
  }

  private def parseSteps(): PathExpr = {
    if (kind != 'N') fail("a name")
    val step = new PathExpr(text)
    next()
    // Each bracket holds a full expression, and repeated predicates such as [a][b] are kept in
    // order.
    while (isPunct("[")) {
      next()
      step.addExpression(parseOr())
      expect("]")
    }
    // A "/" continues the path recursively, so the steps form a chain through subpath.
    if (isPunct("/")) {
      next()
      step.subpath = parseSteps()
    }
    step
  }

  private def parseOr(): Expr = binaryLoop(() => parseAnd(), op => kind == 'N' && op.equalsIgnoreCase("or"))

  private def parseAnd(): Expr = binaryLoop(() => parseComparison(), op => kind == 'N' && op.equalsIgnoreCase("and"))

  private def parseComparison(): Expr = binaryLoop(() => parseAdditive(), op => kind == 'P' && Comparisons(op))

  private def parseAdditive(): Expr = binaryLoop(() => parseMultiplicative(), op => kind == 'P' && (op == "+" || op == "-"))

  private def parseMultiplicative(): Expr = binaryLoop(() => parseUnary(),
    op => (kind == 'P' && op == "*") || (kind == 'N' && (op.equalsIgnoreCase("div") || op.equalsIgnoreCase("mod"))))

  /** Left-associative: a - b - c is (a - b) - c. Keyword operators are kept lower-case. */
  private def binaryLoop(operand: () => Expr, isOperator: String => Boolean): Expr = {
    var result = operand()
    // Each operator predicate also checks kind, so a quoted 'and' or '-' is read as a string
    // literal and not as an operator.
    while (isOperator(text)) {
      // Keyword operators such as Div or OR are stored in lower case, which is the form
      // ParsedMxExpression matches; punctuation is stored as written.
      val operator = if (kind == 'N') text.toLowerCase else text
      next()
      result = new BinaryExpr(operator, result, operand())
    }
    result
  }

  private def parseUnary(): Expr =
    // The recursion nests repeated minus signs: "--3" becomes UnaryExpr("-", UnaryExpr("-", 3)).
    if (isPunct("-")) { next(); new UnaryExpr("-", parseUnary()) }
    else parsePrimary()

  private def parsePrimary(): Expr = kind match {
    case 'S' => val literal = new LiteralExpr(text); next(); literal
    case 'D' =>
      // A token with a dot becomes a Double and any other number a Long; a digit run beyond the
      // Long range throws NumberFormatException from Long.valueOf.
      val literal = new LiteralExpr(if (text.contains('.')) java.lang.Double.valueOf(text) else java.lang.Long.valueOf(text))
      next(); literal
    case 'V' if expression =>
      val name = text
      val path = new java.util.ArrayList[String]()
      next()
      while (isPunct("/")) {
        next()
        if (kind != 'N') fail("a member name")
        path.add(text)
        next()
      }
      new VariableExpr(name, path)
    case 'V' =>
      // In query mode the value is substituted now as a literal, and a key that is present with a
      // null value gives a null literal.
      if (variables == null || !variables.containsKey(text))
        throw new DravivoRuntimeException("XPath variable '$" + text + "' has no value in '" + xpath + "'")
      val literal = new LiteralExpr(variables.get(text)); next(); literal
    case 'P' if text == "(" =>
      next()
      val inner = parseOr()
      expect(")")
      inner
    case 'N' if expression && Set("true", "false", "empty")(text) =>
      val literal = new LiteralExpr(if (text == "empty") null else java.lang.Boolean.valueOf(text)); next(); literal
    case 'N' if expression && text == "if" =>
      next()
      val condition = parseOr()
      expectKeyword("then")
      val whenTrue = parseOr()
      expectKeyword("else")
      // The else branch is read by parseOr, so in "if a then b else c + d" it is c + d.
      new FunctionCallExpr("if", java.util.Arrays.asList(condition, whenTrue, parseOr()))
    // peekChar skips spaces, so "f (x)" is also a call; the two calls to next consume the name and
    // the "(".
    case 'N' if peekChar == '(' =>
      val name = text
      next(); next()
      val parameters = new java.util.ArrayList[Expr]()
      if (!isPunct(")")) {
        parameters.add(parseOr())
        while (isPunct(",")) { next(); parameters.add(parseOr()) }
      }
      expect(")")
      new FunctionCallExpr(name, parameters)
    case 'N' if expression =>
      // Module.Color.Red becomes the literal 'Red'; a name without a dot stays whole.
      val literal = new LiteralExpr(text.substring(text.lastIndexOf('.') + 1)); next(); literal
    // In query mode a bare name starts a relative path, as in a predicate; in expression mode
    // every name is handled above, so this fails with "a name".
    case _ => parseSteps()
  }

  private def expectKeyword(keyword: String): Unit = if (kind == 'N' && text == keyword) next() else fail(keyword)

  private def isPunct(p: String): Boolean = kind == 'P' && text == p

  private def expect(p: String): Unit = if (isPunct(p)) next() else fail("'" + p + "'")

  private def fail(expected: String): Nothing = {
    val found = if (kind == 'E') "end of query" else "'" + xpath.substring(start, pos) + "'"
    throw new DravivoRuntimeException((if (expression) "Expression" else "XPath query") + " cannot be parsed: " + xpath + ": expected " + expected +
      " at character " + start + ", found " + found)
  }

  /** The first character after the current token, spaces skipped. */
  private def peekChar: Char = {
    var i = pos
    while (i < xpath.length && xpath.charAt(i).isWhitespace) i += 1
    // At the end of the text this gives the char 0, which matches no expected character.
    if (i < xpath.length) xpath.charAt(i) else 0
  }

  private def isNameStart(c: Char) = c.isLetter || c == '_'

  /**
   * A dash is part of a name only in queries, so starts-with is one name there, while in an
   * expression a-b is a subtraction.
   */
  private def isNamePart(c: Char) = c.isLetterOrDigit || c == '_' || c == '.' || (c == '-' && !expression)

  private def next(): Unit = {
    while (pos < xpath.length && xpath.charAt(pos).isWhitespace) pos += 1
    start = pos
    if (pos >= xpath.length) { kind = 'E'; text = ""; return }
    val c = xpath.charAt(pos)
    // A "$" not followed by a name start becomes punctuation.
    if (isNameStart(c) || (c == '$' && pos + 1 < xpath.length && isNameStart(xpath.charAt(pos + 1)))) {
      kind = if (c == '$') 'V' else 'N'
      if (c == '$') pos += 1
      val nameStart = pos
      while (pos < xpath.length && isNamePart(xpath.charAt(pos))) pos += 1
      text = xpath.substring(nameStart, pos)
    } else if (c.isDigit) {
      kind = 'D'
      while (pos < xpath.length && xpath.charAt(pos).isDigit) pos += 1
      // A fraction is read only when a digit follows the dot, so "3." gives the tokens 3 and ".".
      if (pos + 1 < xpath.length && xpath.charAt(pos) == '.' && xpath.charAt(pos + 1).isDigit) {
        pos += 1
        while (pos < xpath.length && xpath.charAt(pos).isDigit) pos += 1
      }
      text = xpath.substring(start, pos)
    } else if (c == '\'' || c == '"') {
      // a quote inside is written twice
      kind = 'S'
      val value = new StringBuilder
      pos += 1
      // The loop stops at a quote that is not doubled; a doubled quote adds one quote and skips
      // two characters, so 'it''s' reads as it's.
      while (pos < xpath.length && !(xpath.charAt(pos) == c && !xpath.startsWith(c.toString * 2, pos))) {
        value.append(xpath.charAt(pos))
        pos += (if (xpath.charAt(pos) == c) 2 else 1)
      }
      // text is set to the rest of the input so the error span shows the unterminated string.
      if (pos >= xpath.length) { text = xpath.substring(start); fail("a closing quote") }
      pos += 1
      text = value.toString
    } else if (xpath.startsWith("[%", pos) && xpath.indexOf("%]", pos) > 0) {
      // an unquoted token is read as the string it stands for
      kind = 'S'
      // The token keeps its brackets and percent signs, so [%CurrentUser%] becomes that exact
      // string.
      pos = xpath.indexOf("%]", pos) + 2
      text = xpath.substring(start, pos)
    } else {
      kind = 'P'
      val two = if (pos + 1 < xpath.length) xpath.substring(pos, pos + 2) else ""
      // The two-character operators are matched first; any other character becomes a one-character
      // punctuation token, which the grammar rejects if it does not expect it.
      text = if (Set("//", "!=", "<=", ">=")(two)) two else c.toString
      pos += text.length
    }
  }
}
