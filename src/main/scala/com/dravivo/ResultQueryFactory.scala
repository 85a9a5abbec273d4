package com.dravivo

import com.dravivo.connectionbus.retrieve.query.oql._
import com.dravivo.systemwideinterfaces.core.meta.{IMetaAssociation, IMetaObject}

import scala.collection.JavaConverters._

/**
 * Makes the tree of a translated query: the query, and for a query of whole objects one dependent
 * query per reference set the objects hold, which reads the (parent, child) id pairs of the set's
 * link table for the objects found (AssociationRetriever runs it in batches of their ids).
 */
class ResultQueryFactory(context: QueryContext) {
  private val metaData = context.getMetaData

  def create(query: SelectQuery, metaObject: IMetaObject): QueryTree = {
    val tree = new QueryTree
    tree.setQuery(query)
    val expanded = context.getNestedQueryHandler.getExpandedLocation
    if (context.isEntityResult && expanded != null && metaObject != null && expanded.entity.getName == metaObject.getName)
      for (association <- referenceSets(metaObject)) tree.addDependentQueries(linkQuery(association, metaObject))
    tree
  }

  /** The reference sets an object holds: those its entity owns, and those of which both sides are owners. */
  private def referenceSets(entity: IMetaObject): Seq[IMetaAssociation] = {
    val schema = context.getRetrievalSchema
    val declaredOnly = schema != null && schema.useOnlyDeclaredMembers && schema.getMetaObjects != null
    val owners = if (declaredOnly) schema.getMetaObjects.asScala.map(_.getName).toSet else Set.empty[String]
    (entity.getMetaAssociationsParent.asScala.toSeq ++ entity.getMetaAssociationsChild.asScala.filter(a =>
      a.getOwner == IMetaAssociation.AssociationOwner.BOTH && !entity.getMetaAssociationsParent.contains(a)))
      .filter(a => a.getType == IMetaAssociation.AssociationType.REFERENCESET)
      .filter(a => !declaredOnly || owners(a.getParent.getName) || owners(a.getChild.getName))
  }

  private def linkQuery(association: IMetaAssociation, entity: IMetaObject): QueryTree = {
    val columns = new AssociationContext(context.getCore, metaData, association, entity)
    val alias = metaData.getUniqueAlias("link" + context.nextId())
    val own = alias + "." + columns.getOwnerColumnName
    val other = alias + "." + columns.getReferenceColumnName
    val parent = new AliasedSelectorLocation(own, "parent")
    parent.setForeignKey(true)
    parent.setAccessToAll()
    val child = new AliasedSelectorLocation(other, "child")
    child.setForeignKey(true)
    child.setAccessToAll()
    val query = new SelectQuery
    query.setName(association.getName)
    query.setSelectColumns(new SelectColumns(parent, child))
    query.setFrom(new FromClause(new FromLocation(metaData.getAssociationTableName(association), alias)))
    query.setWhere(new WhereClause().addItem(query.createDependentWhereTerm(new SelectorLocation(own))))
    val tree = new QueryTree
    tree.setQuery(query)
    tree
  }
}
