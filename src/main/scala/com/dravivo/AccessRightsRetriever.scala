package com.dravivo

import java.{util => ju}
import java.util.UUID

import com.dravivo.connectionbus.retrieve.query.oql._
import com.dravivo.core.objectmanagement.{MetaObject, SecurityRuntimeException}
import com.dravivo.model.projects.ModelSecurityLevel
import com.dravivo.systemwideinterfaces.core.meta.{IMetaObject, IMetaObjectAccess}

import scala.collection.JavaConverters._

/**
 * The access rules of an entity that apply to a query: those of the context's user roles. A rule
 * without an XPath constraint opens every object; a rule with one opens the objects the constraint
 * selects, as the condition "id IN (the constraint's query)". The query is allowed when some rule
 * applies; its rows are conditional when every rule that applies has a constraint.
 */
class AccessRightsRetriever(context: QueryContext, securityEnabled: Boolean) {
  private var checkAll = false
  private var checkAssociations = false
  private var roles: ju.List[String] = _

  /** Whether the rules with XPath constraints count too (else only those without). */
  def setCheckAll(value: Boolean): Unit = checkAll = value

  /** Whether rules are also needed for the entities the query's associations lead to. */
  def setCheckAssociations(value: Boolean): Unit = checkAssociations = value

  def setRoles(userRoles: ju.List[String]): Unit = roles = userRoles

  /** Whether the context's access rules restrict the query at all. */
  def isSecurityRequired: Boolean = {
    val requestContext = context.getContext
    securityEnabled && requestContext != null && !requestContext.isSudo && !context.getQueryContext.isSecurityDisabled &&
      Option(requestContext.getSession).exists(s => !s.isSystemSession &&
        s.getComponent.projectStore.getSecurity.getSecurityLevel != ModelSecurityLevel.CHECKNOTHING)
  }

  /** The rules of the entity for the roles (of those with the given ids, when ids are given). */
  private def accesses(metaObject: IMetaObject, ids: ju.Set[UUID]): Seq[IMetaObjectAccess] = metaObject match {
    case meta: MetaObject =>
      val userRoles = Option(roles).map(_.asScala.toSet).getOrElse(Set.empty[String])
      meta.getAllMetaObjectAccesses.asScala.toSeq
        .filter(a => a.getAllowedUserRoles.asScala.exists(userRoles))
        .filter(a => ids == null || ids.isEmpty || ids.contains(a.getId))
        .filter(a => checkAll || !hasConstraint(a))
    case _ => Nil
  }

  private def hasConstraint(access: IMetaObjectAccess): Boolean = access.getXpathConstraint != null && access.getXpathConstraint.trim.nonEmpty

  def retrieveAccess(metaObject: IMetaObject, ids: ju.Set[UUID]): AccessRetrievalResult =
    if (!isSecurityRequired || metaObject == null) new AccessRetrievalResult(true, false, new ju.HashSet[UUID](), null, new ju.ArrayList[AccessRule]())
    else {
      val applicable = accesses(metaObject, ids)
      val accessIds = new ju.HashSet[UUID](applicable.map(_.getId).asJava)
      if (checkAssociations) for (association <- metaObject.getMetaAssociationsParent.asScala) association.getChild match {
        case child: MetaObject if !child.getAllMetaObjectAccesses.isEmpty => accesses(child, null).foreach(a => accessIds.add(a.getId))
        case _ =>
      }
      val constrained = applicable.filter(hasConstraint)
      val rules = constrained.groupBy(_.getXpathConstraint.trim).values.toSeq
        .map(same => new AccessRule(same.asJava, condition(metaObject, same.head.getXpathConstraint, same.map(_.getId).toSet)))
      val conditional = applicable.nonEmpty && applicable.forall(hasConstraint) && !context.getQueryContext.doNotRestrictResultsBySecurity
      val where = if (!conditional) null else {
        val any = new WhereClause(WhereClause.WhereClauseOperatorType.OR)
        rules.foreach(rule => any.addItem(rule.getCondition(null)))
        if (any.getItems.size == 1) any.getItems.get(0) else any
      }
      new AccessRetrievalResult(applicable.nonEmpty, conditional, accessIds, where, new ju.ArrayList[AccessRule](rules.asJava))
    }

  /**
   * The access to an aggregate of the entity's members: the rules that read every member it
   * aggregates. With none the aggregate is refused; when those rules have constraints, only the
   * objects they open are aggregated.
   */
  def retrieveAggregateAccess(aggregate: AggregateExpr, ids: ju.Set[UUID]): AggregateAccessResult = {
    val metaObject = context.getMetaObject
    if (!isSecurityRequired || metaObject == null) return null
    val members = aggregate.getSecurityColumnNames
    if (members == null) throw new SecurityRuntimeException("No read access to aggregate " + aggregate)
    val readers = accesses(metaObject, ids).filter(a => members.asScala.forall(m => m.getMemberName == null || a.providesReadAccess(m.getMemberName)))
    if (readers.isEmpty) throw new SecurityRuntimeException("No read access to aggregate " + aggregate)
    val accessIds = new ju.HashSet[ju.Set[UUID]]()
    accessIds.add(new ju.HashSet[UUID](readers.map(_.getId).asJava))
    if (readers.exists(a => !hasConstraint(a))) new AggregateAccessResult(null, accessIds)
    else {
      val any = new WhereClause(WhereClause.WhereClauseOperatorType.OR)
      readers.groupBy(_.getXpathConstraint.trim).values.foreach(same => any.addItem(condition(metaObject, same.head.getXpathConstraint, same.map(_.getId).toSet)))
      new AggregateAccessResult(any, accessIds)
    }
  }

  /**
   * The objects an XPath constraint opens: "id IN (SELECT id FROM the entity WHERE constraint)", the
   * sub query translated without security, marked as the constraint of the rules.
   */
  private def condition(metaObject: IMetaObject, constraint: String, accessIds: Set[UUID]): WhereClauseItem = {
    val query = context.getQueryParser.parseXPathQuery(context.getCore, "//" + metaObject.getName + constraint.trim, Set(), parseQueryAsConstraintQuery = true)
    query.setSelectColumns(new SelectColumns(new SelectorLocation(query.getFrom.getElements.get(0).getUniqueName + ".ID")))
    val translation = new DependentRetrievalQuery(context, query)
    translation.setSecurityDisabled(true)
    val tree = QueryFactory.translate(translation)
    val term = new WhereTerm(WhereTerm.WhereTermOperatorType.IN, context.getOwnSelector.clone(), new SubQuery(tree.getQuery))
    term.setConstraintsQueryTerm(true)
    term.setMetaobjectAccessIds(new ju.HashSet[UUID](accessIds.asJava))
    term
  }
}

/** The rules that apply to a query, and what they leave of its rows. */
class AccessRetrievalResult(allowed: Boolean, conditional: Boolean, ids: ju.Set[UUID], whereCondition: WhereClauseItem, rules: ju.List[AccessRule]) {
  /** The ids of the rules that apply; the set may be added to. */
  def getIds: ju.Set[UUID] = ids

  def isAllowed: Boolean = allowed

  /** Whether only the objects the rules' constraints open may be read. */
  def isConditional: Boolean = conditional

  /** The condition the rows must meet when conditional. */
  def getWhereCondition: WhereClauseItem = whereCondition

  /** The rules with a constraint, one per constraint. */
  def getRules: ju.List[AccessRule] = rules
}

/** Access rules with one XPath constraint, and the condition of the objects they open. */
class AccessRule(accesses: ju.List[IMetaObjectAccess], condition: WhereClauseItem) {
  def getAccesses: java.lang.Iterable[IMetaObjectAccess] = accesses

  def getCondition(access: IMetaObjectAccess): WhereClauseItem = condition

  /** Whether the rule holds for a user role by name rather than by its constraint; rules from the model hold by their constraint. */
  def isRoleBased: Boolean = false

  def getRole: com.dravivo.model.security.ModelUserRole = null
}

/** The access to an aggregate: the condition of the objects it may aggregate (null for all), and the rules by id. */
class AggregateAccessResult(condition: WhereClauseItem, accessIds: ju.Set[ju.Set[UUID]]) {
  def getCondition: WhereClauseItem = condition

  def getAccessIds: ju.Set[ju.Set[UUID]] = accessIds
}
