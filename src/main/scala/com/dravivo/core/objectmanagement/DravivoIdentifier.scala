package com.dravivo.core.objectmanagement

import com.dravivo.core.component.LocalComponent
import com.dravivo.systemwideinterfaces.core.{IDravivoIdentifier, IDravivoObject}

/**
 * The id of an object. Its long form carries the entity's number in the top 16 bits and the
 * object's number within the entity in the rest, so that it is unique across entities.
 */
class DravivoIdentifier(component: LocalComponent, entityId: Short, id: Long) extends IDravivoIdentifier {
  private val value: Long = (entityId.toLong << DravivoIdentifier.EntityShift) | (id & DravivoIdentifier.NumberMask)

  def getEntityId: Short = entityId

  override def toLong: Long = value

  /** The entity's name; null when the id's entity number names no entity. */
  override def getObjectType: String = Option(component.schemeManager.getMetaObjectByEntityId(entityId)).map(_.getName).orNull

  /** The object, read under a system context; null when it does not exist. */
  override def getObject: IDravivoObject = component.core.retrieveId(component.createSystemContext, this)

  override def equals(other: Any): Boolean = other match {
    case that: IDravivoIdentifier => that.toLong == value
    case _ => false
  }

  override def hashCode: Int = java.lang.Long.hashCode(value)

  override def toString: String = value.toString
}

object DravivoIdentifier {
  val EntityShift = 48
  val NumberMask: Long = (1L << EntityShift) - 1

  /** The id of the given long form. */
  def fromLong(component: LocalComponent, value: Long): DravivoIdentifier =
    new DravivoIdentifier(component, (value >>> EntityShift).toShort, value & NumberMask)
}
