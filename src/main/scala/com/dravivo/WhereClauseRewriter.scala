package com.dravivo

import java.{util => ju}
import java.util.UUID

import com.dravivo.connectionbus.ConnectionBusRuntimeException
import com.dravivo.connectionbus.retrieve.query.oql._
import com.dravivo.systemwideinterfaces.core.{IDravivoIdentifier, IDravivoObject}
import com.dravivo.systemwideinterfaces.core.meta.IMetaObject

import scala.collection.JavaConverters._

/**
 * Rewrites a condition (WHERE, HAVING, a join's ON) of the model into one of the database: names
 * become columns (paths join their tables: inner joins in WHERE, outer joins elsewhere), sub
 * queries are translated, parameters ($name) get the values the request gives them (a range
 * becomes two bounds, a collection a list), the tokens [%CurrentUser%] and [%CurrentDateTime%] the
 * context's user and the time, and object ids written as 'ID_123' become numbers.
 */
class WhereClauseRewriter(context: QueryContext) {
  private val resolver = context.getJoinResolver
  private val subQueryIds = new ju.IdentityHashMap[AnyRef, ju.Set[UUID]]()
  private var pendingJoin: JoinClauseElement = _

  /** The join made last while rewriting the last condition, which the condition then belongs to; null when none was made. */
  def getPendingJoin: JoinClauseElement = pendingJoin

  def rewrite(clause: WhereClause, isWhere: Boolean): WhereClause = {
    resolveUnknownLocation(clause)
    val before = resolver.getRequiredJoins.size
    val result = rewriteClause(clause, joinType(isWhere))
    val made = resolver.getRequiredJoins
    pendingJoin = if (made.size > before) made.get(made.size - 1) else null
    result
  }

  private def joinType(isWhere: Boolean) = if (isWhere) JoinOperator.JoinOperatorType.INNER else JoinOperator.JoinOperatorType.LEFT_OUTER

  /**
   * Gives the constraint terms (id IN a sub query) whose sub query was restricted by exactly these
   * access rules the rules' ids: the query then holds those rules already.
   */
  def bindAccessIds(clause: WhereClause, ids: ju.Set[UUID]): Unit = clause.getItems.asScala.foreach {
    case nested: WhereClause => bindAccessIds(nested, ids)
    case term: WhereTerm if term.isConstraintsQueryTerm && term.getMetaobjectAccessIds == null && ids.equals(subQueryIds.get(term)) =>
      term.setMetaobjectAccessIds(new ju.HashSet[UUID](ids))
    case _ =>
  }

  private def rewriteClause(clause: WhereClause, joinType: JoinOperator.JoinOperatorType): WhereClause = {
    val result = new WhereClause(clause.getWhereClauseOperatorType).setDeny(clause.mustDeny())
    clause.getItems.asScala.foreach(item => result.addItem(rewriteItem(item, joinType)))
    result
  }

  def rewriteItem(item: WhereClauseItem, joinType: JoinOperator.JoinOperatorType): WhereClauseItem = item match {
    case clause: WhereClause => rewriteClause(clause, joinType)
    case term: WhereTerm => rewriteTerm(term, joinType)
    case other => other
  }

  private def rewriteTerm(term: WhereTerm, joinType: JoinOperator.JoinOperatorType): WhereClauseItem = {
    val left = Option(term.getLeftElementField).map(rewriteOperand(_, joinType)).orNull
    val right = Option(term.getRightElementField).map(rewriteOperand(_, joinType)).orNull
    val idValued = left match {
      case l: AliasedSelectorLocation => l.isForeignKey || l.isPrimaryKey
      case _ => false
    }
    right match {
      case parameter: ValueParameter => return withParameter(term, left, parameter)
      case null if term.getWhereTermOperatorType == WhereTerm.WhereTermOperatorType.EXIST =>
        return ValueBoolean.getInstance(term.mustDeny())
      case _ =>
    }
    val result = new WhereTerm(term.getWhereTermOperatorType, left, if (idValued) asIds(right) else right)
    result.setDeny(term.mustDeny()).setConstraintsQueryTerm(term.isConstraintsQueryTerm).setMetaobjectAccessIds(term.getMetaobjectAccessIds)
    result.setAlias(term.getAlias).setOperatorType(term.getOperatorType)
    right match {
      case sub: SubQuery => Option(subQueryIds.remove(sub)).foreach(ids => subQueryIds.put(result, ids))
      case _ =>
    }
    left match {
      case entity: AliasedSelectorLocation if term.getRightElementField == null && entity.getMetaPrimitive == null && entity.isPrimaryKey =>
        new WhereTerm(WhereTerm.WhereTermOperatorType.IS, entity, ValueNull.getInstance()).setDeny(!term.mustDeny())
      case _ => result
    }
  }

  /** A term with a parameter: a single value, a range (two bounds) or a collection (IN). */
  private def withParameter(term: WhereTerm, left: SelectColumn, parameter: ValueParameter): WhereClauseItem = {
    val value = parameterValue(parameter)
    if (value == null) throw new ConnectionBusRuntimeException("The parameter $" + parameter.getName + " has no value.")
    value.getType match {
      case FilterValueType.COMMON =>
        new WhereTerm(term.getWhereTermOperatorType, left, ValueUnknown.getInstanceWithValue(toParameter(value.getValue))).setDeny(term.mustDeny())
      case FilterValueType.COLLECTION =>
        val list = new ValueSequence()
        value.getCollection.asScala.foreach(v => list.addValue(ValueUnknown.getInstanceWithValue(toParameter(v))))
        new WhereTerm(WhereTerm.WhereTermOperatorType.IN, left, list).setDeny(term.mustDeny() ||
          term.getWhereTermOperatorType == WhereTerm.WhereTermOperatorType.NOT_EQUAL)
      case FilterValueType.RANGE =>
        val range = new WhereClause().setDeny(term.mustDeny() || term.getWhereTermOperatorType == WhereTerm.WhereTermOperatorType.NOT_EQUAL)
        Option(value.getMinValue).foreach(min => range.addItem(new WhereTerm(WhereTerm.WhereTermOperatorType.GREATER_THAN_OR_EQUAL,
          left, ValueUnknown.getInstanceWithValue(toParameter(min)))))
        Option(value.getMaxValue).foreach(max => range.addItem(new WhereTerm(WhereTerm.WhereTermOperatorType.LESS_THAN_OR_EQUAL,
          left, ValueUnknown.getInstanceWithValue(toParameter(max)))))
        if (range.getItems.isEmpty) ValueBoolean.getInstanceTrue() else range
    }
  }

  private def parameterValue(parameter: ValueParameter) =
    Option(context.getQuery.getPreDefinedParameterValues).map(_.getValue(parameter.getName)).orNull

  /** A value as the database takes it: dates as timestamps, objects and ids as their numbers. */
  private def toParameter(value: AnyRef): AnyRef = value match {
    case date: java.util.Date if !date.isInstanceOf[java.sql.Timestamp] => new java.sql.Timestamp(date.getTime)
    case id: IDravivoIdentifier => java.lang.Long.valueOf(id.toLong)
    case obj: IDravivoObject => java.lang.Long.valueOf(obj.getId.toLong)
    case other => other
  }

  /** Rewrites an operand: a name to its column, a sub query to its translation, a token or parameter to its value. */
  def rewriteOperand(column: SelectColumn, joinType: JoinOperator.JoinOperatorType): SelectColumn = column match {
    case all: SelectorLocation if all.getName == "*" => all // COUNT(*)
    case location: SelectorLocation =>
      val resolved = NestedQueryHandler.column(context, location, resolver.resolve(location.getName, joinType), null)
      resolved.setOperatorType(location.getOperatorType)
      context.addSelectorLocation(resolved)
      resolved
    case subQuery: SubQuery =>
      // a sub query shares the query's parameter values
      if (subQuery.getQuery.getPreDefinedParameterValues == null) subQuery.getQuery.setPreDefinedParameterValues(context.getQuery.getPreDefinedParameterValues)
      val translation = new DependentRetrievalQuery(context, subQuery.getQuery)
      val tree = QueryFactory.translate(translation)
      if (tree == null) new ValueSequence()
      else {
        val result = new SubQuery(tree.getQuery).setAlias(subQuery.getAlias).setOperatorType(subQuery.getOperatorType)
        Option(tree.getIds).foreach(ids => subQueryIds.put(result, ids))
        result
      }
    case value: ValueString => token(value)
    case parameter: ValueParameter if parameterValue(parameter) != null && parameterValue(parameter).getType == FilterValueType.COMMON =>
      ValueUnknown.getInstanceWithValue(toParameter(parameterValue(parameter).getValue)).setAlias(parameter.getAlias).setOperatorType(parameter.getOperatorType)
    case group: SelectColumnGroup =>
      val result = new SelectColumnGroup().setAlias(group.getAlias).setOperatorType(group.getOperatorType)
      group.asScala.foreach(c => result.add(rewriteOperand(c, joinType)))
      result
    case aggregate: AggregateExpr =>
      val result = new AggregateExpr(aggregate.getAggregateFunction, rewriteOperand(aggregate.getExpr, joinType))
      result.setDistinctAggregate(aggregate.isDistinctAggregate).setAlias(aggregate.getAlias).setOperatorType(aggregate.getOperatorType)
    case function: ExtendedFunction =>
      val result = new ExtendedFunction(function.getFunctionType).setAlias(function.getAlias).setOperatorType(function.getOperatorType)
      function.getItems.asScala.foreach {
        case part: DatePartType => result.addItem(part)
        case item: SelectColumn => result.addItem(rewriteOperand(item, joinType))
      }
      result
    case caseExpr: CaseExpr =>
      val result = new CaseExpr().setAlias(caseExpr.getAlias).setOperatorType(caseExpr.getOperatorType)
      if (caseExpr.getSwitchExpr != null) result.setSwitchExpr(rewriteOperand(caseExpr.getSwitchExpr, joinType))
      caseExpr.getWhens.asScala.zip(caseExpr.getThens.asScala).foreach { case (when, then) => result.addWhen(part(when, joinType), part(then, joinType)) }
      if (caseExpr.getElseExpr != null) result.setElseExpr(part(caseExpr.getElseExpr, joinType))
      result
    case term: WhereTerm => rewriteTerm(term, joinType).asInstanceOf[SelectColumn]
    case other => other
  }

  private def part(item: AnyRef, joinType: JoinOperator.JoinOperatorType): AnyRef = item match {
    case clause: WhereClause => rewriteClause(clause, joinType)
    case column: SelectColumn => rewriteOperand(column, joinType)
    case other => other
  }

  /** The value a token in a string stands for. */
  private def token(value: ValueString): SelectColumn = value.getValue match {
    case "[%CurrentUser%]" =>
      val user = Option(context.getContext).flatMap(c => Option(c.getSession)).flatMap(s => Option(s.getUser)).flatMap(u => Option(u.getDravivoObject))
      ValueUnknown.getInstanceWithValue(user.map(o => java.lang.Long.valueOf(o.getId.toLong)).orNull).setOperatorType(value.getOperatorType)
    case "[%CurrentDateTime%]" =>
      ValueUnknown.getInstanceWithValue(new java.sql.Timestamp(System.currentTimeMillis)).setOperatorType(value.getOperatorType)
    case _ => value
  }

  /** Object ids written as text ('ID_123' or '123') as the numbers the id columns hold. */
  private def asIds(value: SelectColumn): SelectColumn = value match {
    case text: ValueString => idValue(text.getValue).map(n => new ValueInt(n): SelectColumn).getOrElse(text)
    case list: ValueSequence =>
      val result = new ValueSequence(list.getValues.size)
      list.getValues.asScala.foreach(v => result.addValue(asIds(v).asInstanceOf[Value]))
      result
    case other => other
  }

  private def idValue(text: String): Option[Long] = {
    val digits = text.stripPrefix("ID_")
    if (digits.nonEmpty && digits.forall(c => c.isDigit || c == '-')) scala.util.Try(digits.toLong).toOption else None
  }

  /**
   * A query over the objects of an id list ("FROM ?") reads the entity the ids are of: their common
   * generalization when they are of several.
   */
  private def resolveUnknownLocation(clause: WhereClause): Unit = context.getFirstFromElement match {
    case location: FromLocation if location.getName == "?" =>
      val entities = ids(clause).map(id => context.getCore.getMetaObject(context.getCore.createDravivoIdentifier(id).getObjectType))
      if (entities.isEmpty) throw new ConnectionBusRuntimeException("The query over an id list names no ids.")
      val common = (entities.head +: entities.head.getSuperObjects.asScala.map(e => e: IMetaObject)).find(candidate =>
        entities.forall(e => context.getCore.isSubClassOf(candidate.getName, e.getName)))
        .getOrElse(throw new ConnectionBusRuntimeException("The ids are of entities without a common generalization: " + entities.map(_.getName).distinct.mkString(", ")))
      context.addFromLocation(location.getUniqueName, new FromLocation(common.getName))
    case _ =>
  }

  private def ids(item: Any): Seq[Long] = item match {
    case clause: WhereClause => clause.getItems.asScala.flatMap(ids)
    case term: WhereTerm => ids(term.getRightElementField)
    case text: ValueString => idValue(text.getValue).toSeq
    case list: ValueSequence => list.getValues.asScala.flatMap(ids)
    case value: ValueInt => Seq(value.getValue)
    case _ => Nil
  }
}
