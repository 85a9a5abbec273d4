/*
 * Gives the runtime's view of the domain model: entities, attributes, associations and
 * enumerations, each wrapped around its model element. The generalization links and access rules
 * sit in package-private fields for code in this package to fill. Inherited members come from
 * walking superObject up to the root and joining each level's declared lists, root first, so a
 * specialization lists its generalizations' members before its own. Access checks pick an entity's
 * rules by the user roles of the context's session and ask the scheme manager whether security
 * applies; a sudo context passes. The System owner and changedBy references are associations with
 * no model element behind them.
 */
package com.dravivo.core.objectmanagement

import java.util
import java.util.UUID

import com.dravivo.MetaObjectAccessImpl
import com.dravivo.model.domainmodels._
import com.dravivo.model.enumerations.{ModelEnumeration, ModelEnumerationValue}
import com.dravivo.systemwideinterfaces.core.IContext
import com.dravivo.systemwideinterfaces.core.meta._

import scala.collection.JavaConverters._

/** An entity of the domain model as the runtime sees it; built by the scheme manager. */
class MetaObject(entity: ModelEntity, qualifiedName: String, schemes: SchemeManagerImpl) extends IMetaObject {
  /**
   * Null for an entity without a generalization; every walk up the hierarchy stops there, so the
   * links must not form a cycle or the walks do not end.
   */
  private[objectmanagement] var superObject: MetaObject = _
  /**
   * Holds only the direct specializations; getSubObjects gathers the indirect ones.
   */
  private[objectmanagement] val subObjects = new util.ArrayList[MetaObject]()
  private[objectmanagement] val declaredPrimitives = new util.ArrayList[MetaPrimitive]()
  private[objectmanagement] val declaredParentAssociations = new util.ArrayList[MetaAssociation]()
  private[objectmanagement] val declaredChildAssociations = new util.ArrayList[MetaAssociation]()
  /**
   * Holds the entity's access rules for every role; getMetaObjectAccesses narrows them to the
   * context's roles.
   */
  private[objectmanagement] val accesses = new util.ArrayList[MetaObjectAccessImpl]()

  def getEntity: ModelEntity = entity

  override def getName: String = qualifiedName

  /**
   * Falls back to the element's id when the model gives no GUID.
   */
  override def getModelGUID: UUID = Option(entity.getGUID).getOrElse(entity.getId())

  override def getSuperObject: IMetaObject = superObject

  /** The generalizations, nearest first. */
  override def getSuperObjects: util.List[MetaObject] = {
    val result = new util.ArrayList[MetaObject]()
    // Example: for C extends B extends A, C gives [B, A].
    var current = superObject
    while (current != null) { result.add(current); current = current.superObject }
    result
  }

  /** The specializations, direct and indirect. */
  override def getSubObjects: util.List[MetaObject] = {
    val result = new util.ArrayList[MetaObject]()
    // Depth first, with each direct specialization followed at once by its own subtree: for A with
    // B and C, and D under B, the list is [B, D, C].
    subObjects.asScala.foreach { sub => result.add(sub); result.addAll(sub.getSubObjects) }
    result
  }

  /**
   * Root first and this entity last: for C extends B extends A, the chain is [A, B, C], which
   * gives the inherited-first order of the lists below.
   */
  private def chain: Seq[MetaObject] = (this +: getSuperObjects.asScala).reverse

  /**
   * If two levels declare the same name, the root's one is found first.
   */
  override def getMetaPrimitive(name: String): IMetaPrimitive = getMetaPrimitives.asScala.find(_.getName == name).orNull

  /** The attributes, inherited ones first. */
  override def getMetaPrimitives: util.List[MetaPrimitive] = new util.ArrayList(chain.flatMap(_.declaredPrimitives.asScala).asJava)

  /**
   * Returns the live field rather than a copy, so a caller that changes it changes the entity; the
   * same holds for the other declared lists and getAllMetaObjectAccesses.
   */
  override def getNonVirtualDeclaredMetaPrimitives: util.List[MetaPrimitive] = declaredPrimitives

  override def getMetaAssociationParent(name: String): IMetaAssociation = getMetaAssociationsParent.asScala.find(_.getName == name).orNull

  override def getMetaAssociationChild(name: String): IMetaAssociation = getMetaAssociationsChild.asScala.find(_.getName == name).orNull

  /**
   * Unlike the declared lists, the combined lists are fresh copies, rebuilt on each call by
   * walking the chain.
   */
  override def getMetaAssociationsParent: util.List[MetaAssociation] = new util.ArrayList(chain.flatMap(_.declaredParentAssociations.asScala).asJava)

  override def getDeclaredMetaAssociationsParent: util.List[MetaAssociation] = declaredParentAssociations

  override def getMetaAssociationsChild: util.List[MetaAssociation] = new util.ArrayList(chain.flatMap(_.declaredChildAssociations.asScala).asJava)

  /** The access rules of the entity that apply to the context's user roles. */
  def getMetaObjectAccesses(context: IContext): util.List[MetaObjectAccessImpl] = {
    // Without a session the role set is empty and no rule matches, so such a context gets an empty
    // list.
    val roles = Option(context.getSession).map(_.getUserRolesNames.asScala).getOrElse(Set.empty[String])
    // A rule applies when any of its allowed roles is among the session's roles, so a user with
    // two roles gets the rules of both.
    new util.ArrayList(accesses.asScala.filter(_.getAllowedUserRoles.asScala.exists(roles.contains)).asJava)
  }

  override def getMetaObjectAccessesWithoutXPath(context: IContext): util.List[MetaObjectAccessImpl] =
    // Drops the rules that carry an XPath constraint, counting null and empty as none, since such
    // rules hold only for some objects.
    new util.ArrayList(getMetaObjectAccesses(context).asScala.filter(a => a.getXpathConstraint == null || a.getXpathConstraint.isEmpty).asJava)

  def getAllMetaObjectAccesses: util.List[MetaObjectAccessImpl] = accesses

  override def hasMetaDataAccess(context: IContext): Boolean =
    // Any single rule for the context's roles opens the entity's metadata, whatever members that
    // rule covers.
    context.isSudo || !schemes.securityApplies || !getMetaObjectAccesses(context).isEmpty

  /**
   * True for System.FileDocument itself and for every entity that specializes it at any depth.
   */
  override def isFileDocument: Boolean = chain.exists(_.getName == "System.FileDocument")

  /**
   * chain.head is the root, so these flags come from the topmost generalization's entity, not from
   * a specialization's own settings.
   */
  private def flags: ModelMaybeGeneralization = chain.head.getEntity.getMaybeGeneralization

  override def hasOwnerAttr: Boolean = flags != null && flags.getHasOwnerAttr

  override def hasChangedByAttr: Boolean = flags != null && flags.getHasChangedByAttr

  /**
   * Without flags the entity counts as persistable, while owner and changedBy count as absent.
   */
  override def isPersistable: java.lang.Boolean = flags == null || flags.getPersistable

  override def toString: String = qualifiedName
}

/** An attribute as the runtime sees it. */
class MetaPrimitive(name: String, attributeType: ModelAttributeType, defaultValue: String, parent: MetaObject,
                    guid: UUID, schemes: SchemeManagerImpl) extends IMetaPrimitive {
  import IMetaPrimitive.PrimitiveType

  /**
   * Maps each attribute type class to its kind once, when the attribute is built; a type not
   * listed here fails the match at construction.
   */
  private val primitiveType: PrimitiveType = attributeType match {
    case _: ModelAutoNumberAttributeType => PrimitiveType.AutoNumber
    case _: ModelBinaryAttributeType => PrimitiveType.Binary
    case _: ModelBooleanAttributeType => PrimitiveType.Boolean
    case _: ModelCurrencyAttributeType => PrimitiveType.Currency
    case _: ModelDateTimeAttributeType => PrimitiveType.DateTime
    case _: ModelEnumerationAttributeType => PrimitiveType.Enum
    case _: ModelFloatAttributeType => PrimitiveType.Float
    case _: ModelHashStringAttributeType => PrimitiveType.HashString
    case _: ModelIntegerAttributeType => PrimitiveType.Integer
    case _: ModelLongAttributeType => PrimitiveType.Long
    case _: ModelStringAttributeType => PrimitiveType.String
  }

  override def getName: String = name

  override def getParent: IMetaObject = parent

  override def getType: PrimitiveType = primitiveType

  override def getModelGUID: UUID = guid

  /**
   * Only string attributes carry a length; every other type reports 0.
   */
  override def getLength: Int = attributeType match {
    case s: ModelStringAttributeType => s.getLength
    case _ => 0
  }

  override def getDefaultValue: String = defaultValue

  override def isVirtual: Boolean = false

  override def isDecimal: Boolean = primitiveType == PrimitiveType.Float || primitiveType == PrimitiveType.Currency

  override def isNumeric: Boolean = isDecimal || primitiveType == PrimitiveType.Integer ||
    primitiveType == PrimitiveType.Long || primitiveType == PrimitiveType.AutoNumber

  override def shouldLocalizeDate: Boolean = attributeType match {
    case d: ModelDateTimeAttributeType => d.getLocalizeDate
    case _ => false
  }

  override def getEnumeration: IMetaEnumeration = attributeType match {
    case e: ModelEnumerationAttributeType => schemes.getEnumeration(e.getEnumeration)
    case _ => null
  }

  override def getEnumValues: util.Collection[IMetaEnumValue] =
    // Gives an empty collection for an attribute that is not an enumeration, so callers can
    // iterate without a null check.
    Option(getEnumeration).map(_.getEnumValues.values).getOrElse(util.Collections.emptyList[IMetaEnumValue]())

  override def hasMetaDataAccess(context: IContext): Boolean =
    // Metadata access follows read access to the attribute's name in any rule of the context's
    // roles; rules with XPath constraints count too.
    context.isSudo || !schemes.securityApplies || parent.getMetaObjectAccesses(context).asScala.exists(_.providesReadAccess(name))

  override def toString: String = parent.getName + "." + name
}

/** An association as the runtime sees it. */
class MetaAssociation(association: ModelAssociation, parent: MetaObject, child: MetaObject, schemes: SchemeManagerImpl) extends IMetaAssociation {
  override def getName: String = association.getQualifiedName

  override def getModelGUID: UUID = Option(association.getGUID).getOrElse(association.getId())

  override def getParent: IMetaObject = parent

  override def getChild: IMetaObject = child

  /**
   * Only REFERENCESET maps to a reference set; every other model type counts as a single
   * reference.
   */
  override def getType: IMetaAssociation.AssociationType =
    if (association.getType == ModelAssociationType.REFERENCESET) IMetaAssociation.AssociationType.REFERENCESET
    else IMetaAssociation.AssociationType.REFERENCE

  /**
   * BOTH is kept and any other model owner becomes DEFAULT; DravivoObject reads this to decide
   * whether the child side also gets a member.
   */
  override def getOwner: IMetaAssociation.AssociationOwner =
    if (association.getOwner == ModelAssociationOwner.BOTH) IMetaAssociation.AssociationOwner.BOTH
    else IMetaAssociation.AssociationOwner.DEFAULT

  override def hasMetaDataAccess(context: IContext): Boolean =
    // The check uses the parent entity's rules and the association's qualified name.
    context.isSudo || !schemes.securityApplies || parent.getMetaObjectAccesses(context).asScala.exists(_.providesReadAccess(getName))

  override def toString: String = getName
}

/**
 * System.owner or System.changedBy: the reference to the user that created or last changed an object,
 * which the entity's flags ask for. It is kept in the column of that name in the entity's table.
 */
class SystemMemberAssociation(name: String, parent: MetaObject, user: MetaObject, schemes: SchemeManagerImpl)
  extends MetaAssociation(null, parent, user, schemes) {
  /**
   * Passing null as the model association works because this class overrides each member of
   * MetaAssociation that reads it: name, GUID, type and owner.
   */
  override def getName: String = name

  /**
   * Builds a name-based UUID from the parent's GUID and the member name, so the same entity gets
   * the same id on every start while its owner and changedBy get different ones.
   */
  override def getModelGUID: UUID = UUID.nameUUIDFromBytes((parent.getModelGUID + "/" + name).getBytes("UTF-8"))

  override def getType: IMetaAssociation.AssociationType = IMetaAssociation.AssociationType.REFERENCE

  override def getOwner: IMetaAssociation.AssociationOwner = IMetaAssociation.AssociationOwner.DEFAULT
}

/** An enumeration as the runtime sees it. */
class MetaEnumeration(enumeration: ModelEnumeration) extends IMetaEnumeration {
  /**
   * Keyed by value name in the model's order; if a name repeats, the later value replaces the
   * earlier one at the first one's position.
   */
  private val values: util.Map[String, IMetaEnumValue] = {
    val map = new util.LinkedHashMap[String, IMetaEnumValue]()
    enumeration.getValues.asScala.foreach(v => map.put(v.getName, new MetaEnumValue(v)))
    map
  }

  override def getName: String = enumeration.getQualifiedName

  override def getEnumValues: util.Map[String, IMetaEnumValue] = values
}

/** A value of an enumeration; its caption's key is the id of the caption text. */
class MetaEnumValue(value: ModelEnumerationValue) extends IMetaEnumValue {
  override def getIdentifier: String = value.getName

  /**
   * Gives an empty string, not null, when the value has no caption; getImage does the same for a
   * missing image.
   */
  override def getI18NCaptionKey: String = if (value.getCaption == null) "" else value.getCaption.getId().toString

  override def getImage: String = if (value.getImage == null) "" else value.getImage

  /** The value's name, as expressions and splits compare enumeration values. */
  override def toString: String = getIdentifier
}
