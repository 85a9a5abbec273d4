/*
 * Rewrites an MxPath query by first flattening "and" conjunctions among its top-level constraints.
 * It then looks for two constraint paths that walk the same association to the same entity and
 * folds them into one path whose entity step carries both sides' conditions. Each merge builds a
 * new query and the search starts again. When no pair matches, the query passed to that call is
 * returned, without the split conjuncts. Whether two paths may merge depends on association
 * metadata from the core.
 */
package com.dravivo

import com.dravivo.core.component.ICore
import com.dravivo.languages.expressions.{BinaryExpr, Expr, LiteralExpr}
import com.dravivo.languages.mxpath.ast.{MxPathQuery, PathExpr}
import com.dravivo.systemwideinterfaces.core.meta.IMetaAssociation

// Merges pairs of constraints that follow the same association into one nested path constraint
class PathQueryRewriter(core: ICore) {

    /**
     * Each merge turns two constraints into one, so the recursion shrinks the constraint count by
     * one per step and ends.
     */
    def rewriteQuery(query: MxPathQuery): MxPathQuery = {
        val path = new PathExpr(query.pathExpr.identifier)
        query.pathExpr.expressions.foreach { constraint =>
            splitConjuncts(constraint).foreach(conjunct => path.addExpression(conjunct))
        }

        path.subpath = query.pathExpr.subpath

        findSubpathMatch(path) match {
            case Some(merged) => rewriteQuery(new MxPathQuery(query.aggregateFunction, merged))
            case None => query
        }
    }

    def rewrite(query: MxPathQuery): MxPathQuery = rewriteQuery(query)

    /**
     * Pairs are tried in list order, and the first pair that merges wins through the non-local
     * return. withFilter keeps an expression from being paired with itself.
     */
    def findSubpathMatch(path: PathExpr): Option[PathExpr] = {
        path.expressions.foreach { left =>
            path.expressions.withFilter(_ != left).foreach { right =>
                matchExpressions(left, right) match {
                    case Some(merged) => {
                        if (merged.subpath != null)
                            // The merged entity step can itself hold a pair that now merges, so it
                            // is compacted the same way.
                            merged.subpath = findSubpathMatch(merged.subpath).getOrElse(merged.subpath)

                        return Some(rebuildPath(merged, left, right, path))
                    }
                    case None => 
                }
            }
        }

        return None
    }

    /**
     * A comparison against a literal, such as path = 5, is matched by its left-hand path.
     */
    def matchExpressions(left: Expr, right: Expr): Option[PathExpr] = (stripLiteral(left), stripLiteral(right)) match {
        case (leftPath: PathExpr, rightPath: PathExpr) =>
            if (isMergeable(leftPath, rightPath))
                mergePaths(leftPath, rightPath, left, right)
            else None

        case _ => None
    }

    /**
     * Both paths must have an entity step and no constraints of their own. They must name the same
     * association and the same entity.
     */
    private def isMergeable(left: PathExpr, right: PathExpr): Boolean =
        isLeafPath(left) && isLeafPath(right) && sameIdentifiers(left, right) &&
            isAssociationApplicable(left.identifier, right.subpath.identifier)

    /**
     * For example, (A and B) and C gives List(A, B, C), while an "or" stays a single item.
     */
    final def splitConjuncts(expr: Expr): List[Expr] = expr match {
        case bin: BinaryExpr =>
            if (bin.getOperator == "and")
                splitConjuncts(bin.getLHS) ++ splitConjuncts(bin.getRHS)
            else List(expr)
        case _ => List(expr)
    }

    /**
     * For assoc/Entity/attr = 5, this keeps the operator and the literal but uses only attr, the
     * part after the entity step.
     */
    private def remainderExpr(expr: Expr, path: PathExpr): Expr = {
        expr match {
            case bin: BinaryExpr => new BinaryExpr(bin.getOperator, path.subpath.subpath, bin.getRHS)
            case _ => path.subpath.subpath
        }
    }

    private def copySubpath(expr: Expr, path: PathExpr, target: PathExpr) {
        path.subpath.expressions.foreach { constraint =>
            target.addExpression(constraint)
        }

        // A bare path that ends at the entity step adds nothing beyond its copied constraints.
        if (!expr.isInstanceOf[PathExpr] || path.subpath.subpath != null)
            target.addExpression(remainderExpr(expr, path))
    }

    /**
     * The merged path takes the position of replaced, the other constraints keep their order, and
     * removed is dropped.
     */
    final def rebuildPath(merged: PathExpr, replaced: Expr, removed: Expr, path: PathExpr): PathExpr = {
        val result = new PathExpr(path.identifier)
        path.expressions.foreach { constraint =>
            if (constraint == replaced) {
                result.addExpression(merged)
            } else if (constraint == removed) {
                // skip
            } else {
                result.addExpression(constraint)
            }
        }

        result.subpath = path.subpath
        result
    }

    private def mergePaths(left: PathExpr, right: PathExpr, leftExpr: Expr, rightExpr: Expr): Some[PathExpr] = {
        val root = new PathExpr(left.identifier)
        val subpath = new PathExpr(left.subpath.identifier)

        copySubpath(leftExpr, left, subpath)
        copySubpath(rightExpr, right, subpath)

        root.subpath = subpath
        Some(root)
    }

    private def stripLiteral(expr: Expr): Expr = expr match {
        case bin: BinaryExpr =>
            if (bin.getRHS.isInstanceOf[LiteralExpr]) bin.getLHS
            else expr
        case _ => expr
            
    }

    private def hasSubpath(path: PathExpr): Boolean = path.subpath != null
    private def hasExpressions(path: PathExpr): Boolean = path.expressions.size != 0
    private def isLeafPath(path: PathExpr): Boolean = hasSubpath(path) && !hasExpressions(path)
    private def sameIdentifiers(left: PathExpr, right: PathExpr): Boolean =
        left.identifier == right.identifier && left.subpath.identifier == right.subpath.identifier

    /**
     * A missing association makes require throw an IllegalArgumentException.
     */
    private def isAssociationApplicable(associationName: String, entityName: String): Boolean = {
        val metaAssociation = core.getMetaAssociation(associationName)
        require(metaAssociation != null, "Association '%s' does not exist.".format(associationName))

        // Only reference associations qualify. The child entity must be a subclass of the target
        // entity, or the owner must be BOTH.
        if (metaAssociation.getType == IMetaAssociation.AssociationType.REFERENCE) {
            val isChildOfEntity: Boolean = core.isSubClassOf(metaAssociation.getChild.getName, entityName)

            isChildOfEntity || metaAssociation.getOwner == IMetaAssociation.AssociationOwner.BOTH
        } else false
    }
}
