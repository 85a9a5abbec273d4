package com.dravivo.core.objectmanagement

import java.util

import com.dravivo.core.component.LocalComponent
import com.dravivo.core.objectmanagement.member._
import com.dravivo.model.projects.ModelSecurityLevel
import com.dravivo.systemwideinterfaces.core.meta.{IMetaAssociation, IMetaObject, IMetaPrimitive}
import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoIdentifier, IDravivoObject, IDravivoObjectMember}

import scala.collection.JavaConverters._

/**
 * An object of an entity: one member per attribute (its own and inherited ones) and per association
 * it owns. Access to a member follows the entity's access rules for the user roles of the context,
 * unless the object was read with the access its row was given; a sudo context may do anything.
 */
class DravivoObject(component: LocalComponent, metaObject: IMetaObject, id: IDravivoIdentifier, private var newObject: Boolean)
  extends IDravivoObject {

  private val members: util.LinkedHashMap[String, DravivoObjectMember[_]] = {
    val map = new util.LinkedHashMap[String, DravivoObjectMember[_]]()
    for (primitive <- metaObject.getMetaPrimitives.asScala) map.put(primitive.getName, memberFor(primitive))
    for (association <- metaObject.getMetaAssociationsParent.asScala) map.put(association.getName, memberFor(association))
    for (association <- metaObject.getMetaAssociationsChild.asScala if association.getOwner == IMetaAssociation.AssociationOwner.BOTH
         && !map.containsKey(association.getName)) map.put(association.getName, memberFor(association))
    map
  }

  /** Read and write access per member as the database gave it with the row; empty when not read so. */
  private var rowAccess = Map.empty[String, (Boolean, Boolean)]

  private def memberFor(primitive: IMetaPrimitive): DravivoObjectMember[_] = {
    val name = primitive.getName
    primitive.getType match {
      case IMetaPrimitive.PrimitiveType.String => new DravivoString(this, name, primitive.getLength)
      case IMetaPrimitive.PrimitiveType.Boolean => new DravivoBoolean(this, name)
      case IMetaPrimitive.PrimitiveType.Integer => new DravivoInteger(this, name)
      case IMetaPrimitive.PrimitiveType.Long => new DravivoLong(this, name)
      case IMetaPrimitive.PrimitiveType.AutoNumber => new DravivoAutoNumber(this, name)
      case IMetaPrimitive.PrimitiveType.Float => new DravivoFloat(this, name)
      case IMetaPrimitive.PrimitiveType.Currency => new DravivoCurrency(this, name)
      case IMetaPrimitive.PrimitiveType.DateTime => new DravivoDateTime(this, name)
      case IMetaPrimitive.PrimitiveType.Enum => new DravivoEnum(this, name, primitive.getEnumeration)
      case IMetaPrimitive.PrimitiveType.HashString => new DravivoHashString(this, name)
      case IMetaPrimitive.PrimitiveType.Binary => new DravivoBinary(this, name)
    }
  }

  private def memberFor(association: IMetaAssociation): DravivoObjectMember[_] = association.getType match {
    case IMetaAssociation.AssociationType.REFERENCE => new DravivoObjectReference(this, association.getName)
    case IMetaAssociation.AssociationType.REFERENCESET => new DravivoObjectReferenceSet(this, association.getName)
  }

  override def getId: IDravivoIdentifier = id

  override def getType: String = metaObject.getName

  override def getMetaObject: IMetaObject = metaObject

  override def getMember(context: IContext, memberName: String): IDravivoObjectMember[_] = member(memberName)

  def member(memberName: String): DravivoObjectMember[_] = {
    val m = members.get(memberName)
    if (m == null) throw new IllegalArgumentException("Object of type '" + getType + "' has no member '" + memberName + "'.")
    m
  }

  def hasMember(memberName: String): Boolean = members.containsKey(memberName)

  override def getMembers(context: IContext): util.Map[String, DravivoObjectMember[_]] = members

  override def getChangedMembers(context: IContext): util.List[DravivoObjectMember[_]] =
    new util.ArrayList[DravivoObjectMember[_]](members.values.asScala.filter(_.isChanged).toSeq.asJava)

  def getReferences(context: IContext): util.List[DravivoObjectReference] =
    new util.ArrayList[DravivoObjectReference](members.values.asScala.collect { case r: DravivoObjectReference => r }.toSeq.asJava)

  def getReferenceSets(context: IContext): util.List[DravivoObjectReferenceSet] =
    new util.ArrayList[DravivoObjectReferenceSet](members.values.asScala.collect { case r: DravivoObjectReferenceSet => r }.toSeq.asJava)

  override def getValue[T](context: IContext, memberName: String): T = member(memberName).getValue(context).asInstanceOf[T]

  override def setValue(context: IContext, memberName: String, value: Object): Unit = member(memberName).set(context, value)

  def isNew: Boolean = newObject

  def isChanged: Boolean = members.values.asScala.exists(_.isChanged)

  /** After a commit the object is stored and its members unchanged. */
  def markCommitted(): Unit = {
    newObject = false
    members.values.asScala.foreach(_.markCommitted())
  }

  def setRowAccess(access: Map[String, (Boolean, Boolean)]): Unit = rowAccess = access

  private def securityApplies(context: IContext): Boolean =
    context != null && !context.isSudo && component.projectStore.getSecurity.getSecurityLevel != ModelSecurityLevel.CHECKNOTHING

  def hasReadAccess(context: IContext, memberName: String): Boolean =
    !securityApplies(context) || rowAccess.get(memberName).map(_._1).getOrElse(
      metaObject.getMetaObjectAccessesWithoutXPath(context).asScala.exists(_.providesReadAccess(memberName)))

  def hasWriteAccess(context: IContext, memberName: String): Boolean =
    !securityApplies(context) || rowAccess.get(memberName).map(_._2).getOrElse(
      metaObject.getMetaObjectAccessesWithoutXPath(context).asScala.exists(_.providesWriteAccess(memberName)))

  /** The id a value given for an association stands for: an id, an object, or an id's long or text form. */
  def toIdentifier(raw: AnyRef, memberName: String): IDravivoIdentifier = raw match {
    case null => null
    case id: IDravivoIdentifier => id
    case obj: IDravivoObject => obj.getId
    case n: Number => DravivoIdentifier.fromLong(component, n.longValue)
    case s: String if s.isEmpty => null
    case s: String =>
      try DravivoIdentifier.fromLong(component, s.trim.toLong) catch {
        case _: NumberFormatException => throw new IllegalArgumentException("'" + s + "' is not an object id for '" + memberName + "'.")
      }
    case other => throw new IllegalArgumentException("'" + other + "' is not an object id for '" + memberName + "'.")
  }

  override def equals(other: Any): Boolean = other match {
    case that: IDravivoObject => that.getId == id
    case _ => false
  }

  override def hashCode: Int = id.hashCode

  override def toString: String = getType + "(" + id + ")"
}
