package com.dravivo

import java.{util => ju}

import com.dravivo.connectionbus.retrieve.query.oql._

/**
 * The joins a FROM location that is a path ("Mod.A/Mod.Assoc/Mod.B") stands for: the location
 * becomes its first entity and the path is joined under the location's name, after the joins
 * built before.
 */
class ImplicitJoinBuilder(context: QueryContext, joinType: JoinOperator.JoinOperatorType, location: Location, existing: ju.List[JoinClauseElement]) {
  private val path = location.size > 1 && location.isInstanceOf[FromLocation]

  def requiresRename: Boolean = path

  def getJoinElements: ju.List[JoinClauseElement] =
    if (!path) existing
    else {
      val joins = if (existing == null) new ju.ArrayList[JoinClauseElement]() else existing
      val joined = new FromLocation(location.getName, location.getAlias)
      location.setAlias(null) // the alias now names the join; the location itself is its first entity
      context.addFromLocation(location.get(0), new FromLocation(location.get(0)))
      context.addJoinedFromLocation(joined.getUniqueName, joined)
      joins.add(new JoinClauseElement(joinType, joined, null))
      joins
    }
}
