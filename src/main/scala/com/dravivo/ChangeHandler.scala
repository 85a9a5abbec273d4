package com.dravivo

import java.{util => ju}

import com.dravivo.core.component.LocalComponent
import com.dravivo.core.objectmanagement.DravivoObject
import com.dravivo.core.objectmanagement.member.{DravivoObjectReference, DravivoObjectReferenceSet}
import com.dravivo.model.microflows.{ModelChangeActionItemType, ModelCommitEnum}
import com.dravivo.modules.microflowengine.microflow.Microflow
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier

import scala.collection.JavaConverters._

/**
 * Applies the changes of a change object action to an object: each item's expression is evaluated in
 * the microflow's scope and set on the member (added to or removed from a reference set). Then the
 * object is committed, or, when it is not, kept in the session's object cache as changed; with refresh
 * the client is told to refresh it.
 */
trait ChangeHandler {
  def toIdList(o: Object): ju.List[IDravivoIdentifier]

  def toId(o: Object): IDravivoIdentifier

  def applyChange(component: LocalComponent, microflow: Microflow, obj: DravivoObject, changes: ju.List[ChangeItem],
                  commit: ModelCommitEnum, refresh: java.lang.Boolean): Unit = {
    val context = microflow.getContext()
    for (change <- changes.asScala) {
      val value = change.expression.evaluate(context, microflow.getScopeVariables())
      obj.member(change.member) match {
        case set: DravivoObjectReferenceSet =>
          val ids = new ju.ArrayList[IDravivoIdentifier](set.getValue(context))
          change.itemType match {
            case ModelChangeActionItemType.ADD => toIdList(value).asScala.filterNot(ids.contains).foreach(ids.add)
            case ModelChangeActionItemType.REMOVE => ids.removeAll(toIdList(value))
            case _ => ids.clear(); ids.addAll(toIdList(value))
          }
          set.set(context, ids)
        case reference: DravivoObjectReference => reference.set(context, toId(value))
        case member => member.set(context, value)
      }
    }
    if (commit != null && commit != ModelCommitEnum.NO) component.core.commit(context, obj)
    else component.mxObjectCache.put(context.getSession.getId, obj)
    if (refresh) context.addFeedback(new RefreshObjectFeedback(context, String.valueOf(obj.getId.toLong)))
  }
}
