/*
 * Rewrites an MxPath query so that two conjuncts taking the same reference association to the same
 * next step become one path, whose shared step carries both conditions. optimizeQuery flattens
 * and-chains, findMergeableSubpath scans pairs through mergePaths and joinPaths, and rebuildPath
 * splices the result back. Each pass merges at most one pair, so optimizeQuery repeats until no
 * pair merges.
 */
package com.dravivo

import com.dravivo.core.component.ICore
import com.dravivo.languages.expressions.{Expr, BinaryExpr, LiteralExpr}
import com.dravivo.languages.mxpath.ast._
import com.dravivo.systemwideinterfaces.core.meta.IMetaAssociation

class PathExprOptimizer(core: ICore) {

  def optimizeQuery(query: MxPathQuery): MxPathQuery = {
    val expr = new PathExpr(query.pathExpr.identifier)
    for (n <- query.pathExpr.expressions; e <- splitConjuncts(n))
      expr addExpression e
    expr.subpath = query.pathExpr.subpath;
    findMergeableSubpath(expr) match {
      case Some(p) => optimizeQuery(new MxPathQuery(query.aggregateFunction, p))
      // When nothing merges, the original query is returned rather than the flattened copy.
      case _ => query
    }
  }

  // Looks for two conditions over the same association path and combines them into one
  def findMergeableSubpath(expr: PathExpr): Option[PathExpr] = {
    // Pairs are ordered and compared by equality, and the first merge found wins.
    for (n1 <- expr.expressions; n2 <- expr.expressions if n1 != n2) {
      mergePaths(n1, n2) match {
        case Some(p) => {
          // The merged step may hold further mergeable conditions, so it is optimized recursively.
          if (p.subpath != null)
            p.subpath = findMergeableSubpath(p.subpath).getOrElse(p.subpath)
          return Some(rebuildPath(p, n1, n2, expr))
        }

        case _ => { }
      }
    }

    return None
  }

  def splitConjuncts(expr: Expr): List[Expr] = expr match {
    // Only "and" is flattened, so a and (b and c) yields [a, b, c], while an "or" stays whole.
    case b: BinaryExpr if b.getOperator == "and" => splitConjuncts(b.getLHS) ++ splitConjuncts(b.getRHS)
    case n                                       => List(n)
  }

  def mergePaths(expr0: Expr, expr1: Expr): Option[PathExpr] = {
    // A/E/x = 5 is judged as the path A/E/x, while the full comparison is kept for rebasing.
    val (expr, expr2) = (stripLiteralComparison(expr0), stripLiteralComparison(expr1))

    (expr, expr2) match {
      case (e: PathExpr, f: PathExpr) if canMerge(e, f) =>
        joinPaths(e, f, expr0, expr1)
      case _ => None
    }
  }

  /**
   * Both sides need a next step, no predicates of their own, and matching first and second steps,
   * and the association lookup runs last.
   */
  private def canMerge(expr: PathExpr, expr2: PathExpr): Boolean =
      isSimplePath(expr) && isSimplePath(expr2) &&
      sameIdentifiers(expr, expr2) &&
      isValidAssociation(expr.identifier, expr2.subpath.identifier)

  private def sameIdentifiers(expr: PathExpr, expr2: PathExpr): Boolean =
        expr.identifier == expr2.identifier &&
        expr.subpath.identifier == expr2.subpath.identifier

  private def joinPaths(expr: PathExpr, expr2: PathExpr, parent: Expr, parent2: Expr) = {
    val expr3 = new PathExpr(expr.identifier)
    val expr4 = new PathExpr(expr.subpath.identifier)

    copyExpressions(parent, expr, expr4)
    copyExpressions(parent2, expr2, expr4)
    expr3.subpath = expr4
    Some(expr3)
  }

  private def copyExpressions(parent: Expr, from: PathExpr, to: PathExpr): Unit = {
    from.subpath.expressions.foreach(to addExpression _)
    // A bare path with no deeper step adds only its copied predicates; otherwise the condition is
    // re-rooted below the shared step, so A/E/x = 5 becomes x = 5 on E.
    if (!parent.isInstanceOf[PathExpr] || from.subpath.subpath != null)
      to addExpression rebaseExpr(parent, from)
  }

  private def rebaseExpr(expr: Expr, expr2: PathExpr): Expr =
    expr match {
      case b: BinaryExpr => new BinaryExpr(b.getOperator, expr2.subpath.subpath, b.getRHS)
      case _             => expr2.subpath.subpath
    }

  private def rebuildPath(p: PathExpr, node: Expr, node2: Expr, expr: PathExpr): PathExpr = {
    val expr2 = new PathExpr(expr.identifier)
    // The first node's slot gets the merged path, and the second node is dropped.
    for (n <- expr.expressions) n match {
       case `node`  => expr2 addExpression p
       case `node2` => /* Skip this node */
       case _       => expr2 addExpression n
    }
    expr2.subpath = expr.subpath
    expr2
  }

  private def stripLiteralComparison(expr0: Expr): Expr = expr0 match {
    case b: BinaryExpr if b.getRHS.isInstanceOf[LiteralExpr] => b.getLHS
    case _                                                   => expr0
  }

  private def hasSubpath(expr: PathExpr): Boolean = expr.subpath != null
  private def hasExpressions(expr: PathExpr): Boolean = expr.expressions.size != 0

  private def isSimplePath(expr: PathExpr): Boolean = hasSubpath(expr) && !hasExpressions(expr)

  private def isValidAssociation(name: String, childName: String): Boolean = {
    val assoc = core.getMetaAssociation(name)
    // An unknown association name throws IllegalArgumentException instead of skipping the merge.
    require(assoc != null, "Association '%s' does not exist." format (name))
    assoc.getType match {
      case IMetaAssociation.AssociationType.REFERENCE =>
        if (core.isSubClassOf(assoc.getChild.getName, childName) || assoc.getOwner == IMetaAssociation.AssociationOwner.BOTH)
          true
        else
          false
      case _ => false // no optimization for reference sets
    }
  }

}
