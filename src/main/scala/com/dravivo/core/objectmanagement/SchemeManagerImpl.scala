/*
 * Builds the meta model once, in a fixed order: enumerations first, then one MetaObject per
 * entity, then generalization links or system members, then modeled attributes, then associations,
 * and last the access rules, which read the members the earlier steps gathered. The three
 * LinkedHashMaps are written only by initialize, so lookups then follow the order in which modules
 * and domain models were read. registerEntityIdentifiers fills the two concurrent maps between
 * model GUIDs and entity numbers, and getEntityId fails for an entity until that has happened.
 * getInstance turns a retrieved row into a DravivoObject by way of these lookups.
 */
package com.dravivo.core.objectmanagement

import java.util
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import com.dravivo.MetaObjectAccessImpl
import com.dravivo.core.component.LocalComponent
import com.dravivo.model.domainmodels.{ModelDateTimeAttributeType, ModelDomainModel, ModelEntity, ModelGeneralization, ModelMemberAccessRights}
import com.dravivo.model.enumerations.ModelEnumeration
import com.dravivo.model.projects.ModelSecurityLevel
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataRow
import com.dravivo.systemwideinterfaces.core.meta._
import com.dravivo.systemwideinterfaces.core.{IContext, IDravivoIdentifier, IDravivoObject}
import com.dravivo.util.roles.RolesUtil

import scala.collection.JavaConverters._

/**
 * Builds the meta model from the domain models of the loaded modules: entities with their
 * generalizations, attributes (plus createdDate / changedDate where the entity asks for them),
 * associations and enumerations, and each entity's access rules for the user roles that hold the
 * rules' module roles.
 */
class SchemeManagerImpl(component: LocalComponent, sudoContext: IContext) extends SchemeManager {
  /**
   * Keyed by module name, '.', entity name: an entity Order in module Sales is 'Sales.Order'.
   */
  private val metaObjects = new util.LinkedHashMap[String, MetaObject]()
  private val associations = new util.LinkedHashMap[String, MetaAssociation]()
  private val enumerations = new util.LinkedHashMap[String, MetaEnumeration]()
  /**
   * Model GUID to entity number here and the reverse below; only registerEntityIdentifiers writes
   * either map.
   */
  private val entityIds = new ConcurrentHashMap[UUID, java.lang.Short]()
  private val entitiesById = new ConcurrentHashMap[java.lang.Short, MetaObject]()

  /**
   * True for every project security level except CHECKNOTHING.
   */
  def securityApplies: Boolean = component.projectStore.getSecurity.getSecurityLevel != ModelSecurityLevel.CHECKNOTHING

  /**
   * The isEmpty guard makes any call after entities were loaded do nothing.
   */
  override def initialize(): Unit = if (metaObjects.isEmpty) {
    val modules = component.store.getModules.asScala
    for (module <- modules; enumeration <- module.getDocuments(classOf[ModelEnumeration]).asScala)
      enumerations.put(enumeration.getQualifiedName, new MetaEnumeration(enumeration))
    // Each domain model is paired with its module: the entity pass needs the module name, and the
    // association pass needs only the model.
    val domainModels = for (module <- modules; dm <- module.getDocuments(classOf[ModelDomainModel]).asScala) yield (module, dm)
    // Keyed by entity identity, because associations point at model entities, not at names.
    val byEntity = new util.IdentityHashMap[ModelEntity, MetaObject]()
    for ((module, dm) <- domainModels; entity <- dm.getEntities.asScala) {
      val name = module.getName + "." + entity.getName
      val meta = new MetaObject(entity, name, this)
      metaObjects.put(name, meta)
      byEntity.put(entity, meta)
    }
    // Runs after every MetaObject exists, since a generalization names its parent by qualified
    // name and the parent may come from a later module. Only entities without a generalization get
    // system dates or owner and changedBy members of their own.
    for (meta <- metaObjects.values.asScala) meta.getEntity.getMaybeGeneralization match {
      case g: ModelGeneralization =>
        val parent = metaObjects.get(g.getGeneralization)
        if (parent == null) throw new IllegalStateException("Entity " + meta.getName + " specializes unknown entity " + g.getGeneralization + ".")
        meta.superObject = parent
        parent.subObjects.add(meta)
      // Any other value, null included, is read as the entity's own flags; null adds nothing.
      case flags =>
        if (flags != null && flags.getHasCreatedDateAttr) meta.declaredPrimitives.add(systemDate(meta, "createdDate"))
        if (flags != null && flags.getHasChangedDateAttr) meta.declaredPrimitives.add(systemDate(meta, "changedDate"))
        // Null when no entity named System.User is loaded.
        val user = metaObjects.get("System.User")
        if (flags != null && flags.getHasOwnerAttr) meta.declaredParentAssociations.add(new SystemMemberAssociation("System.owner", meta, user, this))
        if (flags != null && flags.getHasChangedByAttr) meta.declaredParentAssociations.add(new SystemMemberAssociation("System.changedBy", meta, user, this))
    }
    // The system dates are added above, before these modeled attributes. An attribute with no GUID
    // uses its id instead.
    for (meta <- metaObjects.values.asScala; attribute <- meta.getEntity.getAttributes.asScala)
      meta.declaredPrimitives.add(new MetaPrimitive(attribute.getName, attribute.getType, attribute.getValue, meta,
        Option(attribute.getGUID).getOrElse(attribute.getId()), this))
    // Runs after all entities exist, because either end of an association may lie in another
    // domain model. Each association is stored under its name and added to both ends: as a parent
    // association on one and a child association on the other.
    for ((_, dm) <- domainModels; association <- dm.getAssociations.asScala) {
      val parent = byEntity.get(association.getParentPointer)
      val child = byEntity.get(association.getChildPointer)
      val meta = new MetaAssociation(association, parent, child, this)
      associations.put(meta.getName, meta)
      parent.declaredParentAssociations.add(meta)
      child.declaredChildAssociations.add(meta)
    }
    // Last, because addAccessRules reads each entity's primitives and associations, which are
    // complete only now.
    for (meta <- metaObjects.values.asScala) addAccessRules(meta)
  }

  /**
   * The GUID comes from the qualified member name, e.g. 'Sales.Order.createdDate', so it is the
   * same at every start.
   */
  private def systemDate(meta: MetaObject, name: String): MetaPrimitive = {
    val dateType = new ModelDateTimeAttributeType(meta.getEntity)
    new MetaPrimitive(name, dateType, null, meta, UUID.nameUUIDFromBytes((meta.getName + "." + name).getBytes("UTF-8")), this)
  }

  /**
   * A rule covers attributes, parent-side associations, and child-side associations only where
   * both ends own them.
   */
  private def addAccessRules(meta: MetaObject): Unit = {
    val members = meta.getMetaPrimitives.asScala.map(_.getName) ++ meta.getMetaAssociationsParent.asScala.map(_.getName) ++
      meta.getMetaAssociationsChild.asScala.filter(_.getOwner == IMetaAssociation.AssociationOwner.BOTH).map(_.getName)
    for (rule <- meta.getEntity.getAccessRules.asScala) {
      val roles = new util.ArrayList[String](RolesUtil.getActualRoles(component.projectStore, rule.getModuleRoles))
      val access = new MetaObjectAccessImpl(rule.getId(), rule.getAllowCreate, rule.getAllowDelete, rule.getXPathConstraint, roles)
      // Member name to its rights in this rule; an unlisted member gets the rule's default, or
      // NONE when that default is null.
      val rights = rule.getMemberAccesses.asScala.map(a => a.getMember -> a.getAccessRights).toMap
      for (member <- members) {
        val right = rights.getOrElse(member, Option(rule.getDefaultMemberAccessRights).getOrElse(ModelMemberAccessRights.NONE))
        // Any right other than NONE grants read; only READWRITE also grants write.
        if (right != ModelMemberAccessRights.NONE) access.addReadAccessMember(member)
        if (right == ModelMemberAccessRights.READWRITE) access.addWriteAccessMember(member)
      }
      meta.accesses.add(access)
    }
    // Rules are grouped by XPath constraint, with null counted as empty, and each rule gets the
    // ids of every rule in its group, its own included. E.g. rules A and B without a constraint
    // and C with one: A and B each get {A, B}, C gets {C}.
    for ((_, same) <- meta.accesses.asScala.groupBy(a => Option(a.getXpathConstraint).getOrElse("")))
      same.foreach(_.setIdsOfSameXPathConstraints(new util.HashSet[UUID](same.map(_.getId).asJava)))
  }

  /**
   * Entities whose GUID is missing from the map are skipped. If two entities get the same number,
   * entitiesById keeps the one handled later.
   */
  override def registerEntityIdentifiers(ids: util.Map[UUID, java.lang.Short]): Unit =
    for (meta <- metaObjects.values.asScala; id <- Option(ids.get(meta.getModelGUID))) {
      entityIds.put(meta.getModelGUID, id)
      entitiesById.put(id, meta)
    }

  override def getMetaObject(name: String): IMetaObject = metaObjects.get(name)

  /**
   * Null for a number that no entity has been registered with.
   */
  override def getMetaObjectByEntityId(entityId: Short): IMetaObject = entitiesById.get(entityId)

  override def getEntityId(metaObject: IMetaObject): Short = {
    val id = entityIds.get(metaObject.getModelGUID)
    if (id == null) throw new IllegalStateException("Entity " + metaObject.getName + " has no entity number: is the database open?")
    id
  }

  /**
   * A copy, so changing it does not change the model.
   */
  override def getMetaObjects: util.Collection[IMetaObject] = new util.ArrayList[IMetaObject](metaObjects.values)

  override def getMetaAssociation(name: String): IMetaAssociation = associations.get(name)

  override def getEnumeration(name: String): IMetaEnumeration = enumerations.get(name)

  /**
   * The object of a retrieved row: of the row's own entity, with the values of the row's columns
   * (one per member, named by it) and the read and write access the row gives each member.
   */
  override def getInstance(context: IContext, row: IDataRow): IDravivoObject = {
    // Succeeds only when the table name equals a qualified entity name; a row of a specialization
    // therefore becomes an object of that specialization.
    val meta = getMetaObject(row.getSpecificTableName)
    if (meta == null) throw new IllegalArgumentException("A row of '" + row.getSpecificTableName + "' is no object of an entity.")
    val id = row.getPrimaryKeyValue[IDravivoIdentifier]
    val obj = new DravivoObject(component, meta, id, false)
    // Only members the row has a column for are loaded. Values are read with the sudo context
    // given to the constructor, not the caller's, while the row's own read and write flags are
    // kept per member name.
    val access = for ((name, member) <- obj.getMembers(context).asScala.toMap if row.hasColumn(name)) yield {
      val index = row.getColumnIndex(name)
      member.load(row.getValue[AnyRef](sudoContext, index))
      name -> (row.hasReadAccess(index), row.hasWriteAccess(index))
    }
    // Binary attributes missing from the row are fetched separately through the connection bus,
    // except Contents of a file document.
    for (primitive <- meta.getMetaPrimitives.asScala if primitive.getType == IMetaPrimitive.PrimitiveType.Binary && !row.hasColumn(primitive.getName)
         && !(meta.isFileDocument && primitive.getName == "Contents"))
      obj.member(primitive.getName).load(component.connectionBus.getConnectionBusImpl.retrieveBinaryField(context.getSudoContext, obj, primitive.getName))
    obj.setRowAccess(access)
    obj
  }
}
