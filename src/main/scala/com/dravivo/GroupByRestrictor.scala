package com.dravivo

import java.{util => ju}
import java.util.UUID

import com.dravivo.connectionbus.retrieve.query.oql._
import com.dravivo.core.objectmanagement.{MetaObject, SecurityRuntimeException}

import scala.collection.JavaConverters._

/** The GROUP BY of a translated query: its columns mapped, and each readable by the access rules that apply. */
object GroupByRestrictor {
  def restrict(context: QueryContext): Unit =
    for (column <- context.getQuery.getGroupColumns.asScala)
      context.addGroupColumn(context.getWhereRewriter.rewriteOperand(column, JoinOperator.JoinOperatorType.LEFT_OUTER))

  /** Refuses a grouping on a member none of the rules with the given ids reads. */
  def restrict(context: QueryContext, groupColumns: SelectColumns, ids: ju.Set[UUID]): Unit = context.getMetaObject match {
    case meta: MetaObject if ids != null && !ids.isEmpty =>
      val accesses = meta.getAllMetaObjectAccesses.asScala.filter(a => ids.contains(a.getId))
      for (column <- groupColumns.asScala; infos <- Option(column.getSecurityColumnNames); info <- infos.asScala
           if info.getMemberName != null && info.getMetaobject.getName == meta.getName && !accesses.exists(_.providesReadAccess(info.getMemberName)))
        throw new SecurityRuntimeException("No read access to group by member " + info.getMemberName)
    case _ =>
  }
}
