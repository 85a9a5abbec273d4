package com.dravivo

import java.{util => ju}

import com.dravivo.connectionbus.retrieve.query.oql._

import scala.collection.JavaConverters._
import scala.collection.mutable

/**
 * The joins of a translated query. Joins come from the query's own JOIN locations, from the
 * resolver (association paths, generalization tables) and from security. finalizeJoins turns the
 * query's FROM and JOIN locations into tables; the join clause lists every join after the tables
 * its condition refers to.
 */
class JoinManager(context: QueryContext) {
  private val joins = new ju.ArrayList[JoinClauseElement]()
  private var finalized = false

  /** Takes a join (once per alias). */
  def applyJoinElement(element: JoinClauseElement): Unit =
    if (!joins.asScala.exists(_.getFromLocation.getAlias == element.getFromLocation.getAlias)) joins.add(element)

  def addJoin(element: JoinClauseElement): Unit = applyJoinElement(element)

  /** What a result column shows of the model (the first member it reads), by the column's unique name. */
  def getColumnInfo(uniqueName: String): SelectColumnInfo = Option(context.getSelectColumns).flatMap(_.asScala.find(_.getUniqueName == uniqueName))
    .flatMap(c => Option(c.getSecurityColumnNames)).flatMap(_.asScala.headOption).orNull

  /**
   * Joins the query's JOIN locations (with their conditions) and turns its FROM locations into
   * their tables (a sub query keeps its place under its alias).
   */
  def finalizeJoins(): Unit = if (!finalized) {
    finalized = true
    val query = context.getQuery
    val resolver = context.getJoinResolver
    if (query.getJoin != null) for (element <- query.getJoin.asScala) {
      val entry = context.getOriginalFromLocations.get(element.getFromLocation.getUniqueName)
      resolver.joinPath(entry, element.getOperator.getType)
      entry.markUsed()
      if (element.getWhereClause != null && !element.getWhereClause.getItems.isEmpty)
        joins.asScala.find(_.getFromLocation.getAlias == entry.getAlias).foreach { join =>
          join.setWhereClause(new WhereClause().addItem(join.getWhereClause).addItem(element.getWhereClause))
        }
    }
    if (context.getNestedQueryHandler.isValuesOnly) query.getFrom.getElements.clear()
    val elements = query.getFrom.getElements.listIterator()
    while (elements.hasNext) elements.next() match {
      case location: FromLocation =>
        val entry = context.getOriginalFromLocations.get(location.getUniqueName)
        entry.markUsed()
        if (entry.getMetaObject == null) elements.remove()
        else elements.set(new FromLocation(context.getMetaData.getTableName(entry.getMetaObject), entry.getAlias))
      case subQuery: SubQuery =>
        val entry = context.getOriginalFromLocations.get(subQuery.getUniqueName)
        entry.markUsed()
        subQuery.setAlias(entry.getAlias)
      case _ =>
    }
  }

  /** The joins, each after those of the tables its condition refers to. */
  def getJoinClause: JoinClause = {
    val placed = mutable.Set[String]()
    context.getQuery.getFrom.getElements.asScala.foreach(e => placed += aliasOf(e))
    val ordered = new JoinClause
    var waiting = joins.asScala.toList
    while (waiting.nonEmpty) {
      val (ready, later) = waiting.partition(j => referencedAliases(j).forall(a => placed(a) || a == j.getFromLocation.getAlias || !isLocal(a)))
      val next = if (ready.isEmpty) List(later.head) else ready
      next.foreach { j => ordered.addElements(j); placed += j.getFromLocation.getAlias }
      waiting = waiting.filterNot(next.contains)
    }
    ordered
  }

  private def aliasOf(element: FromClauseElement): String = element match {
    case location: FromLocation => Option(location.getAlias).getOrElse(location.getName)
    case other => other.getUniqueName
  }

  private def isLocal(alias: String): Boolean = joins.asScala.exists(_.getFromLocation.getAlias == alias) ||
    context.getQuery.getFrom.getElements.asScala.exists(e => aliasOf(e) == alias)

  private def referencedAliases(join: JoinClauseElement): Seq[String] = {
    def of(item: Any): Seq[String] = item match {
      case clause: WhereClause => clause.getItems.asScala.flatMap(of)
      case term: WhereTerm => of(term.getLeftElementField) ++ of(term.getRightElementField)
      case location: SelectorLocation if location.size > 1 => Seq(location.getFirstElement)
      case group: SelectColumnGroup => group.getColumns.asScala.flatMap(of)
      case _ => Nil
    }
    of(join.getWhereClause)
  }
}
