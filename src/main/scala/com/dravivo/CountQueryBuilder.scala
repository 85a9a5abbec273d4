/*
 * Builds the queries that count or aggregate a translated query's rows, leaving the given query
 * untouched by working on clones of its clauses. The count either reuses the query's from, join
 * and where clauses or wraps the query itself as a subquery. Aggregates take the join resolver
 * from the context and read its required joins, which pile up across calls. Each aggregate query
 * gets only the joins added while its own row's members were resolved.
 */
package com.dravivo

import java.{util => ju}

import com.dravivo.connectionbus.retrieve.query.oql._
import com.dravivo.languages.expressions.AggregateFunction
import com.dravivo.systemwideinterfaces.connectionbus.requests.{AggregateFunction => RequestedFunction}

import scala.collection.JavaConverters._

/**
 * Makes the queries that count a translated query's rows (without its order and paging) and that
 * aggregate its members as the retrieval schema's aggregate rows ask (one query per row).
 */
class CountQueryBuilder(context: QueryContext) {

  /**
   * A plain query is counted by COUNT(*) over its own from, join and where. Union, distinct or
   * grouping change how many rows come out, so the query itself, minus order and paging, is
   * counted as a subquery aliased "counted".
   */
  def build(query: SelectQuery): SelectQuery = {
    val count = new SelectQuery
    count.setSelectColumns(new SelectColumns(new AggregateExpr(AggregateFunction.COUNT, new SelectorLocation("*")).setAlias("count")))
    if (query.isUnion || query.isDistinct || (query.getGroupColumns != null && query.getGroupColumns.size > 0)) {
      val counted = rowsOf(query)
      // Security case columns leave the subquery's select list; the distinct flag stays, so
      // distinct rows are still counted once.
      counted.setSelectColumns(withoutSecurity(counted.getSelectColumns))
      count.setFrom(new FromClause(new SubQuery(counted).setAlias("counted")))
    } else {
      // Clones keep the count query from sharing clause objects with the source query.
      count.setFrom(query.getFrom.clone())
      if (query.getJoin != null) count.setJoin(query.getJoin.clone())
      if (query.getWhere != null) count.setWhere(query.getWhere.clone())
    }
    count
  }

  /** One query per aggregate row of the retrieval schema: each member under its aggregate function. */
  def buildAll(query: SelectQuery): ju.List[SelectQuery] = {
    val result = new ju.ArrayList[SelectQuery]()
    for (row <- context.getRetrievalSchema.getAggregateRowDefinitions.asScala) {
      val resolver = context.getJoinResolver
      // The resolver keeps its required joins across rows, so the size before this row marks where
      // this row's joins begin: 3 joins before and 5 after gives the joins at indexes 3 and 4.
      val joinsBefore = resolver.getRequiredJoins.size
      val columns = new SelectColumns()
      for ((member, function) <- row.asScala) {
        val column = NestedQueryHandler.column(context, new SelectorLocation(member),
          resolver.resolve(member, JoinOperator.JoinOperatorType.LEFT_OUTER), member)
        columns.addColumns(new AggregateExpr(toAggregate(function), column).setAlias(member))
      }
      val aggregate = new SelectQuery
      aggregate.setSelectColumns(columns)
      aggregate.setFrom(query.getFrom.clone())
      // With no join clause in the query an empty one is made to hold this row's joins.
      val joins = Option(query.getJoin).map(_.clone()).getOrElse(new JoinClause)
      resolver.getRequiredJoins.asScala.drop(joinsBefore).foreach(j => joins.addElements(j.clone()))
      aggregate.setJoin(joins)
      if (query.getWhere != null) aggregate.setWhere(query.getWhere.clone())
      result.add(aggregate)
    }
    result
  }

  /**
   * A clone of the query with no order terms and a limit and offset of 0.
   */
  private def rowsOf(query: SelectQuery): SelectQuery = {
    val rows = query.clone()
    rows.setOrderByTerms(null)
    rows.setLimit(0)
    rows.setOffset(0)
    rows
  }

  /**
   * Null columns stay null.
   */
  private def withoutSecurity(columns: SelectColumns): SelectColumns =
    if (columns == null) null
    else {
      val result = new SelectColumns().setDistinct(columns.isDistinct)
      columns.asScala.filterNot(_.isInstanceOf[SecurityCaseBuilder]).foreach(c => result.addColumns(c))
      result
    }

  /**
   * Matches by constant name; a requested function whose name is no AggregateFunction constant
   * makes valueOf throw IllegalArgumentException.
   */
  private def toAggregate(function: RequestedFunction): AggregateFunction = AggregateFunction.valueOf(function.name)
}
