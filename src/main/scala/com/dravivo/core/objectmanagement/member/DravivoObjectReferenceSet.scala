/*
 * assign compares the old and new id lists to keep the added and removed sets up to date, and
 * markCommitted empties both. Loading from the database sets the value directly and leaves the
 * sets untouched.
 */
package com.dravivo.core.objectmanagement.member

import java.util

import com.dravivo.core.objectmanagement.DravivoObject
import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoIdentifier}

import scala.collection.JavaConverters._

/**
 * A reference set association: the ids of the objects it refers to. It tracks the ids added and
 * removed since the last commit, which is what storing it writes.
 */
class DravivoObjectReferenceSet(owner: DravivoObject, name: String)
  extends DravivoObjectMember[util.List[IDravivoIdentifier]](owner, name) {
  private val added = new util.LinkedHashSet[IDravivoIdentifier]()
  private val removed = new util.LinkedHashSet[IDravivoIdentifier]()

  override protected def defaultValue: util.List[IDravivoIdentifier] = new util.ArrayList[IDravivoIdentifier]()

  override protected def convert(context: IContext, raw: AnyRef): util.List[IDravivoIdentifier] = {
    val ids: Iterable[AnyRef] = raw match {
      case null => Nil
      case list: util.Collection[_] => list.asScala.map(_.asInstanceOf[AnyRef])
      case array: Array[_] => array.toSeq.map(_.asInstanceOf[AnyRef])
      case text: String => text.split(",").toSeq // the comma-joined form parseValueToString writes
      case single => Seq(single)
    }
    // Each id is converted by the owner, nulls are dropped, and duplicates are removed while first
    // order is kept: '5,3,5' gives the ids 5 and 3.
    new util.ArrayList[IDravivoIdentifier](ids.map(owner.toIdentifier(_, name)).filter(_ != null).toSeq.distinct.asJava)
  }

  override protected def assign(newValue: util.List[IDravivoIdentifier]): Unit = {
    val before = value.asScala.toSet
    val after = newValue.asScala.toSet
    // An id added back after a removal cancels the removal instead of counting as added, and the
    // same holds the other way. E.g. going from [1, 2] to [2] and then back to [1, 2] leaves both
    // sets empty.
    for (id <- after -- before) if (!removed.remove(id)) added.add(id)
    for (id <- before -- after) if (!added.remove(id)) removed.add(id)
    super.assign(newValue)
  }

  /**
   * A copy, so callers cannot change the list without going through setValue and its change
   * tracking.
   */
  override def getValue(context: IContext): util.List[IDravivoIdentifier] = new util.ArrayList[IDravivoIdentifier](value)

  def getAddedIds: util.Set[IDravivoIdentifier] = added

  def getRemovedIds: util.Set[IDravivoIdentifier] = removed

  override def markCommitted(): Unit = {
    added.clear()
    removed.clear()
    super.markCommitted()
  }

  /**
   * Numeric ids joined by commas: the form that convert splits again.
   */
  override def parseValueToString(context: IContext): String = value.asScala.map(_.toLong).mkString(",")
}
