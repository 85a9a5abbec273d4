/*
 * Evaluates a parsed microflow expression tree against a map of variables by walking it
 * recursively in eval, which dispatches on the node kind. Literals give their value. Variables
 * follow their member path through member, which loads objects from ids through the component's
 * core. Operators go through binary, same and compare, with operands normalised by number, bool
 * and toText, and a fixed set of functions is handled inline. referencedVariables walks the same
 * tree to list variable names. The public evaluate wraps any other runtime failure with the
 * expression text.
 */
package com.dravivo.languages.mxexpressions

import java.util
import java.util.Date

import com.dravivo.core.component.LocalComponent
import com.dravivo.core.objectmanagement.DravivoObject
import com.dravivo.languages.expressions._
import com.dravivo.systemwideinterfaces.DravivoRuntimeException
import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoIdentifier, IDravivoObject}

import scala.collection.JavaConverters._

/** A parsed microflow expression. */
trait MxExpression {
  /** The value of the expression with these variables (the scope of the running microflow). */
  def evaluate(context: IContext, variables: util.Map[String, AnyRef]): AnyRef

  /** The variables the expression reads, each once, in order of appearance. */
  def referencedVariables(): util.List[String]
}

/**
 * A microflow expression on the expression AST. Values are String, java.lang.Long (whole numbers),
 * java.lang.Double, java.lang.Boolean, Date, objects (IDravivoObject, or the ids associations hold)
 * and null (empty). + adds numbers and joins text; div always divides exactly; = and != compare
 * numbers by value, objects by id and anything with empty.
 */
class ParsedMxExpression(component: LocalComponent, text: String, expr: Expr) extends MxExpression {

  override def evaluate(context: IContext, variables: util.Map[String, AnyRef]): AnyRef =
    try eval(expr, context, variables)
    catch {
      // Errors raised by eval already name the expression, so they pass through unchanged rather
      // than being wrapped twice.
      case e: DravivoRuntimeException => throw e
      // This catches failures from library code, for example the ArithmeticException of a
      // whole-number mod by zero or the NoSuchElementException of "not()" called with no argument.
      case e: RuntimeException => throw new DravivoRuntimeException("Expression '" + text + "' cannot be evaluated: " + e.getMessage, e)
    }

  /**
   * The walk is depth-first and left to right, and distinct keeps first occurrences, so "$a + $b *
   * $a" gives [a, b]; literals and any other node kinds add nothing.
   */
  override def referencedVariables(): util.List[String] = {
    def names(e: Expr): Seq[String] = e match {
      case v: VariableExpr => Seq(v.getName)
      case b: BinaryExpr => names(b.getLHS) ++ names(b.getRHS)
      case u: UnaryExpr => names(u.getExpr)
      case f: FunctionCallExpr => f.getParameters.asScala.flatMap(names)
      case _ => Seq.empty
    }
    new util.ArrayList[String](names(expr).distinct.asJava)
  }

  override def toString: String = text

  private def eval(e: Expr, context: IContext, variables: util.Map[String, AnyRef]): AnyRef = e match {
    case literal: LiteralExpr => literal.evaluateExpression(context, variables)
    case v: VariableExpr =>
      // The check uses containsKey and not the value, so a variable bound to null is valid and
      // evaluates to empty.
      if (!variables.containsKey(v.getName)) throw new DravivoRuntimeException("Variable '$" + v.getName + "' of expression '" + text + "' does not exist.")
      // Each path step is applied to the previous result: $order/Total becomes member(context,
      // order, "Total"), and an empty value stays empty for the rest of the path.
      v.getPath.asScala.foldLeft(variables.get(v.getName))((value, step) => member(context, value, step))
    // number turns the operand into a Long or a Double, so "-" keeps whole numbers whole and the
    // negation of empty is empty.
    case u: UnaryExpr => number(eval(u.getExpr, context, variables)) match {
      case null => null
      case l: java.lang.Long => java.lang.Long.valueOf(-l)
      case d => java.lang.Double.valueOf(-d.doubleValue)
    }
    case b: BinaryExpr => b.getOperator match {
      // Scala's && and || skip the right operand once the left decides, so a non-boolean right
      // side is only reported when it is actually evaluated.
      case "and" => java.lang.Boolean.valueOf(bool(eval(b.getLHS, context, variables)) && bool(eval(b.getRHS, context, variables)))
      case "or" => java.lang.Boolean.valueOf(bool(eval(b.getLHS, context, variables)) || bool(eval(b.getRHS, context, variables)))
      case op => binary(op, eval(b.getLHS, context, variables), eval(b.getRHS, context, variables))
    }
    case f: FunctionCallExpr =>
      val arguments = f.getParameters.asScala
      f.getFunctionName match {
        // Only the chosen branch is evaluated; the parser builds if(c, a, b) with exactly these
        // three positions.
        case "if" => if (bool(eval(arguments.head, context, variables))) eval(arguments(1), context, variables) else eval(arguments(2), context, variables)
        case "not" => java.lang.Boolean.valueOf(!bool(eval(arguments.head, context, variables)))
        case "toString" => toText(eval(arguments.head, context, variables))
        // This is the length of the text form, so empty gives 0 and an object gives the length of
        // its id.
        case "length" => java.lang.Long.valueOf(toText(eval(arguments.head, context, variables)).length.toLong)
        case other => throw new DravivoRuntimeException("Unknown function '" + other + "' in expression '" + text + "'.")
      }
    case other => throw new DravivoRuntimeException("'" + other + "' cannot be used in expression '" + text + "'.")
  }

  /** The member of an object; after an association, the step naming its entity gives the object. */
  private def member(context: IContext, value: AnyRef, step: String): AnyRef = value match {
    case null => null
    case id: IDravivoIdentifier => member(context, component.core.retrieveId(context, id), step)
    // This handles the entity step of an association path: after Module.Association yields an
    // object, a step such as Module.Entity that is no member of it, and for which
    // isSubClassOf(step, object type) holds, returns the object itself.
    case obj: DravivoObject if !obj.hasMember(step) && component.core.isSubClassOf(step, obj.getType) => obj
    case obj: IDravivoObject => obj.getValue[AnyRef](context, step)
    case other => throw new DravivoRuntimeException("'" + other + "' has no member '" + step + "'.")
  }

  private def binary(op: String, left: AnyRef, right: AnyRef): AnyRef = op match {
    case "=" => java.lang.Boolean.valueOf(same(left, right))
    case "!=" => java.lang.Boolean.valueOf(!same(left, right))
    case "<" | "<=" | ">" | ">=" =>
      val c = compare(left, right)
      java.lang.Boolean.valueOf(op match { case "<" => c < 0 case "<=" => c <= 0 case ">" => c > 0 case _ => c >= 0 })
    // Joining is used when either side is a String, and empty joins as "", so 'a' + empty gives
    // "a".
    case "+" if left.isInstanceOf[String] || right.isInstanceOf[String] => toText(left) + toText(right)
    case _ =>
      (number(left), number(right)) match {
        case (null, _) | (_, null) => throw new DravivoRuntimeException("'" + op + "' on empty.")
        // Two whole numbers stay whole except for div: 7 mod 2 gives Long 1, while 7 div 2 gives
        // Double 3.5. Any Double operand makes the result a Double, and Double division by zero
        // follows IEEE, so 1 div 0 gives Infinity.
        case (l: java.lang.Long, r: java.lang.Long) if op != "div" => java.lang.Long.valueOf(op match {
          case "+" => l + r case "-" => l - r case "*" => l * r case "mod" => l % r })
        case (l, r) => java.lang.Double.valueOf(op match {
          case "+" => l.doubleValue + r.doubleValue case "-" => l.doubleValue - r.doubleValue
          case "*" => l.doubleValue * r.doubleValue case "div" => l.doubleValue / r.doubleValue
          case "mod" => l.doubleValue % r.doubleValue })
      }
  }

  private def same(left: AnyRef, right: AnyRef): Boolean = (left, right) match {
    case (null, null) => true
    case (null, _) | (_, null) => false
    // Numbers compare by value across types, so 2 = 2.0 is true.
    case (l: Number, r: Number) => compare(l, r) == 0
    case (l, r) if isObject(l) && isObject(r) => id(l) == id(r)
    // The text fallback makes Boolean true equal the String "true".
    case (l, r) => l == r || l.toString == r.toString
  }

  private def compare(left: AnyRef, right: AnyRef): Int = (left, right) match {
    // BigDecimal built from the text keeps Long values exact beyond double precision. Only number,
    // date and string pairs of the same kind can be compared.
    case (l: Number, r: Number) => new java.math.BigDecimal(l.toString).compareTo(new java.math.BigDecimal(r.toString))
    case (l: Date, r: Date) => l.compareTo(r)
    case (l: String, r: String) => l.compareTo(r)
    case _ => throw new DravivoRuntimeException("'" + left + "' and '" + right + "' cannot be compared.")
  }

  private def isObject(value: AnyRef) = value.isInstanceOf[IDravivoObject] || value.isInstanceOf[IDravivoIdentifier]

  private def id(value: AnyRef): IDravivoIdentifier = value match {
    case obj: IDravivoObject => obj.getId
    case id: IDravivoIdentifier => id
  }

  private def number(value: AnyRef): Number = value match {
    case null => null
    // All integral boxed types widen to Long; other Numbers, such as Float or BigDecimal, become
    // Double.
    case n @ (_: java.lang.Long | _: java.lang.Integer | _: java.lang.Short | _: java.lang.Byte) => java.lang.Long.valueOf(n.asInstanceOf[Number].longValue)
    case n: Number => java.lang.Double.valueOf(n.doubleValue)
    case other => throw new DravivoRuntimeException("'" + other + "' is not a number.")
  }

  private def bool(value: AnyRef): Boolean = value match {
    case b: java.lang.Boolean => b.booleanValue
    case other => throw new DravivoRuntimeException("'" + other + "' is not a boolean.")
  }

  private def toText(value: AnyRef): String = value match {
    case null => ""
    case obj: IDravivoObject => obj.getId.toString
    case other => other.toString
  }
}
