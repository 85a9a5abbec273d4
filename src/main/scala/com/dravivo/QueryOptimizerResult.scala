package com.dravivo

import com.dravivo.connectionbus.retrieve.query.oql.{JoinClause, SelectColumns, SelectorLocation, WhereClause}
import com.google.common.collect.Multimap

/** What QueryRewriter left of a query: its selectors by alias, columns, joins and where clause. */
case class QueryOptimizerResult(selectorsByAlias: Multimap[String, SelectorLocation], columns: SelectColumns, joins: JoinClause,
                                whereClause: WhereClause) {
  def getSelectorsByAlias: Multimap[String, SelectorLocation] = selectorsByAlias

  def getColumns: SelectColumns = columns

  def getWhereClause: WhereClause = whereClause
}
