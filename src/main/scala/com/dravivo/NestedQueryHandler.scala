package com.dravivo

import java.{util => ju}

import com.dravivo.connectionbus.ConnectionBusRuntimeException
import com.dravivo.connectionbus.retrieve.query.oql._
import com.dravivo.systemwideinterfaces.core.meta.{IMetaAssociation, IMetaObject, IMetaPrimitive}

import scala.collection.JavaConverters._

/**
 * Maps the select list of a query to columns of the database. A whole entity ("*" after an entity, "*",
 * "alias.*") becomes its object's columns: the id, the name of its own entity (when the entity has
 * specializations), its attributes (those of its generalizations from their tables) and the ids of
 * the objects its references lead to; the retrieval schema may ask for fewer (named attributes, and then only
 * the references it has association schemas for). Binary attributes are left out: a stream of one holds its
 * row, so they are read by object (retrieveBinaryField). A single member
 * becomes its column under the member's (or the given) name; other expressions are mapped part by
 * part. The ORDER BY terms are mapped too. A select of nothing but next values reads no table.
 */
class NestedQueryHandler(context: QueryContext) {
  private val resolver = context.getJoinResolver
  private val metaData = context.getMetaData
  private var expanded: JoinResolver.Location = _
  private var valuesOnly = false

  /** The location whose objects the query selects whole; null when it selects columns. */
  def getExpandedLocation: JoinResolver.Location = expanded

  /** Whether the select reads no table (next values of sequences only). */
  def isValuesOnly: Boolean = valuesOnly

  def mapFromLocations(): Unit = {
    val columns = Option(context.getQuery.getSelectColumns).map(_.asScala.toList).getOrElse(Nil)
    if (columns.isEmpty) mapColumn(new SelectorLocation("*"))
    else columns.foreach(mapColumn)
    if (context.getSelectColumns != null && context.getQuery.getSelectColumns != null)
      context.getSelectColumns.setDistinct(context.getQuery.getSelectColumns.isDistinct)
    valuesOnly = columns.nonEmpty && columns.forall {
      case f: ExtendedFunction => f.getFunctionType == ExtendedFunction.FunctionType.NEXTVALUE
      case _ => false
    }
    mapOrder()
  }

  /** The first FROM element is a sub query: its result columns are selected by name. */
  def mapFromLocationsAlternative(): Unit = mapFromLocations()

  private def mapColumn(column: SelectColumn): Unit = column match {
    case location: SelectorLocation =>
      resolver.resolve(location.getName, JoinOperator.JoinOperatorType.LEFT_OUTER) match {
        case whole: JoinResolver.Whole => addEntityColumns(whole.location)
        case all: JoinResolver.All => addEntityColumns(all.location)
        case resolved =>
          val selector = NestedQueryHandler.column(context, location, resolved, location.getUniqueName)
          selector.setOperatorType(location.getOperatorType)
          if (selector.getMetaPrimitive != null)
            context.addPrimitiveSelector(new FromLocation(selector.getFirstElement), selector.getMetaPrimitive, selector)
          else context.addSelectColumn(selector)
      }
    case function: ExtendedFunction if function.getFunctionType == ExtendedFunction.FunctionType.NEXTVALUE =>
      val attribute = function.getItems.get(0).asInstanceOf[SelectorLocation]
      resolver.resolve(attribute.getName, JoinOperator.JoinOperatorType.LEFT_OUTER) match {
        case resolved: JoinResolver.ColumnOf if resolved.primitive != null && resolved.primitive.getType == IMetaPrimitive.PrimitiveType.AutoNumber =>
          val table = metaData.getTableName(resolved.primitive.getParent)
          val next = new ExtendedFunction(ExtendedFunction.FunctionType.NEXTVALUE)
            .addItem(new SelectorLocation(metaData.getSequenceName(table, metaData.getColumnName(resolved.primitive))))
          context.addSelectColumn(next.setAlias(Option(function.getAlias).getOrElse(attribute.getLastElement)))
        case _ => throw new ConnectionBusRuntimeException("'" + attribute.getName + "' is no autonumber attribute.")
      }
    case other => context.addSelectColumn(context.getWhereRewriter.rewriteOperand(other, JoinOperator.JoinOperatorType.LEFT_OUTER))
  }

  /** The columns of a location's objects, as the retrieval schema asks for them. */
  private def addEntityColumns(location: JoinResolver.Location): Unit = {
    val entity = location.entity
    if (entity == null) {
      context.addSelectColumn(new SelectorLocation(location.alias + ".*"))
      return
    }
    expanded = location
    val schema = context.getRetrievalSchema
    val declaredOnly = schema != null && schema.useOnlyDeclaredMembers && schema.getMetaObjects != null
    val owners = if (declaredOnly) schema.getMetaObjects.asScala.map(_.getName).toSet else Set.empty[String]
    def wanted(owner: IMetaObject): Boolean = !declaredOnly || owners(owner.getName)
    val primitiveNames = if (schema == null || schema.getMetaPrimitiveNames == null) Set.empty[String] else schema.getMetaPrimitiveNames.asScala.toSet
    val associationNames = if (schema == null) Set.empty[String] else schema.getMetaAssociationSchemas.asScala.map(_.getMetaAssociationName).toSet

    val id = new AliasedSelectorLocation(location.alias + "." + metaData.getIdColumn, metaData.getIdColumn)
    id.setPrimaryKey(true)
    id.setAccessToAll()
    context.addSelectColumn(id)
    val root = (entity +: entity.getSuperObjects.asScala.map(e => e: IMetaObject)).last
    if (!declaredOnly && !root.getSubObjects.isEmpty) {
      val typeColumn = new AliasedSelectorLocation(resolver.tableAlias(location.alias, entity, root) + "." + metaData.getTypeColumnName,
        metaData.getTypeColumnName)
      typeColumn.setReadOnly(true)
      typeColumn.setAccessToAll()
      context.addSelectColumn(typeColumn)
    }
    for (primitive <- entity.getMetaPrimitives.asScala if wanted(primitive.getParent) &&
      (primitiveNames.isEmpty || primitiveNames(primitive.getName)) &&
      primitive.getType != IMetaPrimitive.PrimitiveType.Binary) {
      val column = new AliasedSelectorLocation(resolver.tableAlias(location.alias, entity, primitive.getParent) + "." +
        metaData.getColumnName(primitive), primitive.getName)
      column.setMetaPrimitive(primitive)
      column.setOwner(entity.getName)
      column.setSecurityColumnNames(new SelectColumnInfo(primitive))
      context.addPrimitiveSelector(new FromLocation(location.alias), primitive, column)
    }
    for (association <- references(entity) if (primitiveNames.isEmpty || associationNames(association.getName)) &&
      (wanted(association.getParent) || declaredOnly && wanted(association.getChild))) {
      val column = new AliasedSelectorLocation(resolver.referenceColumn(location, association, reversed = false), association.getName)
      column.setForeignKey(true)
      column.setOwner(entity.getName)
      column.setSecurityColumnNames(new SelectColumnInfo(association))
      context.addSelectColumn(column)
    }
  }

  /** The references an object holds: those its entity owns, and those of which both sides are owners. */
  private def references(entity: IMetaObject): Seq[IMetaAssociation] =
    (entity.getMetaAssociationsParent.asScala.toSeq ++ entity.getMetaAssociationsChild.asScala.filter(a =>
      a.getOwner == IMetaAssociation.AssociationOwner.BOTH && !entity.getMetaAssociationsParent.contains(a)))
      .filter(_.getType == IMetaAssociation.AssociationType.REFERENCE)

  /** The order terms name columns: a select column's alias stays, a member becomes its column, an expression's members theirs. */
  private def mapOrder(): Unit = if (context.getQuery.getOrderByTerms != null) {
    for (term <- context.getQuery.getOrderByTerms.asScala) term.getField match {
      case location: SelectorLocation if context.getSelectColumn(location.getName) == null || location.size > 1 =>
        resolver.resolve(location.getName, JoinOperator.JoinOperatorType.LEFT_OUTER) match {
          case resolved: JoinResolver.ColumnOf => location.setName(resolved.column)
          case other => throw new ConnectionBusRuntimeException("'" + location.getName + "' cannot be sorted on.")
        }
      case _: SelectorLocation | _: Value => // a select column's alias, a position
      case expression => term.setField(context.getWhereRewriter.rewriteOperand(expression, JoinOperator.JoinOperatorType.LEFT_OUTER))
    }
  }
}

object NestedQueryHandler {
  /** The column a resolved name stands for, named as given (or by its member). */
  def column(context: QueryContext, original: SelectorLocation, resolved: JoinResolver.Resolved, name: String): AliasedSelectorLocation = resolved match {
    case column: JoinResolver.ColumnOf =>
      val selector = new AliasedSelectorLocation(column.column, name)
      selector.setSourceName(original.getName)
      if (column.id) {
        selector.setPrimaryKey(true)
        selector.setAccessToAll()
      } else if (column.primitive != null) {
        selector.setMetaPrimitive(column.primitive)
        selector.setSecurityColumnNames(new SelectColumnInfo(column.primitive))
      } else if (column.association != null) {
        selector.setForeignKey(true)
        selector.setSecurityColumnNames(new SelectColumnInfo(column.association))
      } else selector.setAccessToAll()
      selector
    case whole: JoinResolver.Whole =>
      val selector = new AliasedSelectorLocation(whole.location.alias + "." + context.getMetaData.getIdColumn, name)
      selector.setPrimaryKey(true)
      selector.setAccessToAll()
      selector
    case other => throw new ConnectionBusRuntimeException("'" + original.getName + "' is no single value.")
  }
}
