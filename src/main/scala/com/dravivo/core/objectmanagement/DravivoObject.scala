package com.dravivo.core.objectmanagement

import java.util

import com.dravivo.MetaObjectAccessImpl
import com.dravivo.core.component.LocalComponent
import com.dravivo.core.objectmanagement.member._
import com.dravivo.languages.expressions.{BinaryExpr, Expr, LiteralExpr}
import com.dravivo.languages.mxpath.MxPathASTBuilder
import com.dravivo.languages.mxpath.ast.PathExpr
import com.dravivo.model.projects.ModelSecurityLevel
import com.dravivo.systemwideinterfaces.core.meta.{IMetaAssociation, IMetaObject, IMetaPrimitive}
import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoIdentifier, IDravivoObject, IDravivoObjectMember}

import scala.collection.JavaConverters._

/**
 * An object of an entity: one member per attribute (its own and inherited ones) and per association
 * it owns. Access to a member follows the entity's access rules for the user roles of the context
 * that hold for the object, unless the object was read with the access its row was given; a sudo
 * context may do anything.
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

  /** Sets a member as code does; the changed object is kept in the context's session until it is committed. */
  override def setValue(context: IContext, memberName: String, value: Object): Unit = {
    member(memberName).set(context, value)
    if (context != null && context.getSession != null) component.mxObjectCache.put(context.getSession.getId, this)
  }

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
      accesses(context).exists(_.providesReadAccess(memberName)))

  def hasWriteAccess(context: IContext, memberName: String): Boolean =
    !securityApplies(context) || rowAccess.get(memberName).map(_._2).getOrElse(
      accesses(context).exists(_.providesWriteAccess(memberName)))

  /** Whether a rule of the context's user roles allows creating objects of this entity. */
  def isCreateAllowed(context: IContext): Boolean =
    !securityApplies(context) || metaObject.asInstanceOf[MetaObject].getMetaObjectAccesses(context).asScala.exists(_.isAllowCreate)

  /** Whether a rule of the context's user roles that holds for this object allows deleting it. */
  def isDeleteAllowed(context: IContext): Boolean = !securityApplies(context) || accesses(context).exists(_.isAllowDelete)

  /** The access rules of the context's user roles that hold for this object: without an XPath, or with one it meets. */
  private def accesses(context: IContext): Seq[MetaObjectAccessImpl] =
    metaObject.asInstanceOf[MetaObject].getMetaObjectAccesses(context).asScala
      .filter(a => a.getXpathConstraint == null || a.getXpathConstraint.isEmpty || meets(context, a.getXpathConstraint))

  /**
   * Whether the object's own values meet an XPath constraint: comparisons (= and !=) of its members
   * with values or [%CurrentUser%], joined by and/or. Anything else counts as not met.
   */
  private def meets(context: IContext, constraint: String): Boolean = {
    def text(value: AnyRef): String = value match {
      case id: IDravivoIdentifier => id.toLong.toString
      case other => if (other == null) null else other.toString
    }
    def value(e: Expr): String = e match {
      case path: PathExpr if path.subpath == null && path.expressions.isEmpty && hasMember(path.identifier) =>
        text(getValue[AnyRef](context, path.identifier))
      case literal: LiteralExpr => literal.evaluateExpression(context, null) match {
        case "[%CurrentUser%]" => text(Option(context.getSession).flatMap(s => Option(s.getUser)).flatMap(u => Option(u.getDravivoObject)).map(_.getId).orNull)
        case other => text(other)
      }
      case other => throw new IllegalArgumentException("'" + other + "' is not read from the object.")
    }
    def holds(e: Expr): Boolean = e match {
      case b: BinaryExpr if b.getOperator == "and" => holds(b.getLHS) && holds(b.getRHS)
      case b: BinaryExpr if b.getOperator == "or" => holds(b.getLHS) || holds(b.getRHS)
      case b: BinaryExpr if b.getOperator == "=" => value(b.getLHS) == value(b.getRHS)
      case b: BinaryExpr if b.getOperator == "!=" => value(b.getLHS) != value(b.getRHS)
      case _ => false
    }
    try new MxPathASTBuilder().buildMxPathQueryAST(null, "//" + getType + constraint).pathExpr.expressions.forall(holds)
    catch { case _: RuntimeException => false }
  }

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
