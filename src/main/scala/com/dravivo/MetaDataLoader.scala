/*
 * Reads metadata for entities, attributes, sequences, associations, indexes and index columns from
 * tables named by a MetaDataSchema and builds it into a MetaDataCache. Each loader builds a SELECT
 * through buildQueryWithOrder, runs it with executeQuery, reads the ResultSet by column position
 * and links each row to objects loaded earlier, throwing ConnectionBusRuntimeException when a
 * referenced id cannot be found. loadAll fixes the order, because each step looks up what earlier
 * steps produced. All queries share one JDBC Statement.
 */
package com.dravivo

import java.sql.Statement
import java.util.UUID

import com.dravivo.connectionbus.ConnectionBusRuntimeException
import com.dravivo.core.component.LocalComponent
import org.apache.commons.lang3.StringUtils

class MetaDataLoader(component: LocalComponent) {

  /**
   * Entities are put into the cache here, before any other loader runs, because every later loader
   * resolves entity, attribute or index ids through the cache.
   */
  def loadAll(model: MetaDataSchema, cache: MetaDataCache, context: QueryRenderer, statement: Statement): Unit = {
    this.loadEntities(model, context, statement) foreach {
      entity => cache.addEntity(entity)
    }

    this.loadAttributes(model, cache, context, statement)
    this.loadSequences(model, cache, context, statement)
    this.loadAssociations(model, cache, context, statement)
    this.loadIndexes(model, cache, context, statement)
    this.loadIndexColumns(model, cache, context, statement)
  }

  /**
   * Returns entities in the order the ORDER BY on the name column yields them and does not touch
   * the cache, so loadAll must add them. A null generalization column gives a null UUID; the
   * referenced entity is not resolved here.
   */
  def loadEntities(model: MetaDataSchema, context: QueryRenderer, statement: Statement): List[EntityInfo] = {
    val columns = List(model.entityIdColumn, model.entityNameColumn, model.entityTableNameColumn, model.entityGeneralizationColumn)
    val query = this.buildQueryWithOrder(model.entityTable, columns, List(model.entityNameColumn))
    val resultSet = this.executeQuery(query, context, statement)

    // Rows are prepended and the list is reversed at the end, so the result keeps row order: rows
    // A, B, C build C::B::A and return A, B, C.
    var entities = List.empty[EntityInfo]
    while (resultSet.next()) {
      val generalizationUuid = resultSet.getString(4)
      val generalization: UUID = if (generalizationUuid != null) UUID.fromString(generalizationUuid) else null
      val entity = new EntityInfo(
        UUID.fromString(resultSet.getString(1)),
        resultSet.getString(2),
        resultSet.getString(3),
        generalization
      )
      entities = entity :: entities
    }

    resultSet.close()
    entities.reverse
  }

  /**
   * Column positions follow the columns list: 1 id, 2 owning entity id, 3 name, 4 column name, 5
   * type, 6 length, 7 default value. JDBC getInt turns SQL NULL in type or length into 0.
   */
  def loadAttributes(model: MetaDataSchema, cache: MetaDataCache, context: QueryRenderer, statement: Statement): Unit = {
    val columns = List(model.attributeIdColumn, model.attributeEntityIdColumn, model.attributeNameColumn, model.attributeColumnNameColumn, model.attributeTypeColumn, model.attributeLengthColumn, model.attributeDefaultValueColumn)
    val query = this.buildQuery(model.attributeTable, columns)
    val resultSet = this.executeQuery(query, context, statement)

    while (resultSet.next()) {
      val entity = cache.getEntity(UUID.fromString(resultSet.getString(2)))
      if (entity == null) throw new ConnectionBusRuntimeException("Could not find entity with id " + resultSet.getString(2) + " for attribute " + resultSet.getString(3))
      val attribute = new AttributeInfo(
        UUID.fromString(resultSet.getString(1)),
        entity,
        resultSet.getString(3),
        resultSet.getString(4),
        resultSet.getInt(5),
        resultSet.getInt(6),
        resultSet.getString(7)
      )
      entity.addAttribute(attribute)
    }

    resultSet.close()
  }

  /**
   * Each row must name an attribute the cache can already resolve, which is why loadAll calls this
   * after loadAttributes; start and current values use getLong, so NULL becomes 0.
   */
  def loadSequences(model: MetaDataSchema, cache: MetaDataCache, context: QueryRenderer, statement: Statement): Unit = {
    val columns = List(model.sequenceAttributeIdColumn, model.sequenceNameColumn, model.sequenceStartValueColumn, model.sequenceCurrentValueColumn)
    val query = this.buildQuery(model.sequenceTable, columns)
    val resultSet = this.executeQuery(query, context, statement)

    while (resultSet.next()) {
      val attribute: AttributeInfo = cache.getAttribute(UUID.fromString(resultSet.getString(1)))
      if (attribute == null) throw new ConnectionBusRuntimeException("Could not find attribute with id " + resultSet.getString(1) + " for sequence " + resultSet.getString(2))
      val sequence = new SequenceInfo(
        attribute,
        resultSet.getString(2),
        resultSet.getLong(3),
        resultSet.getLong(4)
      )
      attribute.setSequence(sequence)
    }

    resultSet.close()
  }

  /**
   * Both ends must already be cached entities; the association is attached to the parent as
   * outgoing and to the child as incoming, so each side sees it.
   */
  def loadAssociations(model: MetaDataSchema, cache: MetaDataCache, context: QueryRenderer, statement: Statement): Unit = {
    val columns = List(model.associationIdColumn, model.associationNameColumn, model.associationTableNameColumn, model.associationParentIdColumn, model.associationChildIdColumn, model.associationParentColumnNameColumn, model.associationChildColumnNameColumn, model.associationOriginalNameColumn)
    val query = this.buildQuery(model.associationTable, columns)
    val resultSet = this.executeQuery(query, context, statement)

    while (resultSet.next()) {
      val parent = cache.getEntity(UUID.fromString(resultSet.getString(4)))
      if (parent == null) throw new ConnectionBusRuntimeException("Could not find parent entity with id " + resultSet.getString(4) + " for association " + resultSet.getString(2))

      val child = cache.getEntity(UUID.fromString(resultSet.getString(5)))
      if (child == null) throw new ConnectionBusRuntimeException("Could not find child entity with id " + resultSet.getString(5) + " for association " + resultSet.getString(2))

      val association = new AssociationInfo(
        UUID.fromString(resultSet.getString(1)),
        resultSet.getString(2),
        resultSet.getString(3),
        parent,
        child,
        resultSet.getString(6),
        resultSet.getString(7)
      )

      parent.addOutgoingAssociation(association)
      child.addIncomingAssociation(association)

      val originalName: String = resultSet.getString(8)
      if (StringUtils.isNotEmpty(originalName)) {
        association.setOriginalName(originalName)
      }
    }

    resultSet.close()
  }

  /**
   * Indexes are attached to their entity here; their columns are filled in later by
   * loadIndexColumns, which finds each index through the cache.
   */
  def loadIndexes(model: MetaDataSchema, cache: MetaDataCache, context: QueryRenderer, statement: Statement): Unit = {
    val columns = List(model.indexIdColumn, model.indexEntityIdColumn, model.indexNameColumn)
    val query = this.buildQuery(model.indexTable, columns)
    val resultSet = this.executeQuery(query, context, statement)

    while (resultSet.next()) {
      val entity = cache.getEntity(UUID.fromString(resultSet.getString(2)))
      if (entity == null) throw new ConnectionBusRuntimeException("Could not find entity with id " + resultSet.getString(2) + " for index " + resultSet.getString(3))

      val index = new IndexInfo(
        UUID.fromString(resultSet.getString(1)),
        entity,
        resultSet.getString(3)
      )

      entity.addIndex(index)
    }

    resultSet.close()
  }

  def loadIndexColumns(model: MetaDataSchema, cache: MetaDataCache, context: QueryRenderer, statement: Statement): Unit = {
    val columns = List(model.indexColumnIndexIdColumn, model.indexColumnAttributeIdColumn, model.indexColumnDescendingColumn)
    // Rows are ordered by the ordinal column, which is not itself selected, so addColumn receives
    // each index's columns in their defined order.
    val query = this.buildQueryWithOrder(model.indexColumnTable, columns, List(model.indexColumnOrdinalColumn))
    val resultSet = this.executeQuery(query, context, statement)

    while (resultSet.next()) {
      val index = cache.getIndex(UUID.fromString(resultSet.getString(1)))

      if (index == null) throw new ConnectionBusRuntimeException("Could not find index with id " + resultSet.getString(1) + " for index column/attribute id " + resultSet.getString(2))

      val attributeId = UUID.fromString(resultSet.getString(2))
      // A true descending flag selects DESC; false or SQL NULL, which JDBC getBoolean reads as
      // false, selects ASC.
      val ascending = if (resultSet.getBoolean(3)) SortOrder.DESC else SortOrder.ASC
      // The column refers either to an attribute or to an association of the indexed entity
      val column: IndexColumnInfo = Option(index.getEntity().getAttribute(attributeId)) map { attribute =>
        new IndexColumnInfo(
          index.getId(),
          attribute,
          ascending
        )
      } getOrElse {
        Option(index.getEntity().getAssociation(attributeId)) map { association =>
          new IndexColumnInfo(
            index.getId(),
            association,
            ascending
          )
        } getOrElse {
          throw new ConnectionBusRuntimeException("Could not find attribute or association with id " + attributeId)
        }
      }

      index.addColumn(column)
    }

    resultSet.close()
  }

  /**
   * Renders the query to SQL under a fresh system context from the component's core. Since JDBC
   * closes a statement's open ResultSet when it runs another query, each loader reads its rows
   * fully before the next call.
   */
  @throws(classOf[java.sql.SQLException])
  def executeQuery(query: SelectQuery, context: QueryRenderer, statement: Statement) = {
    statement.executeQuery(context.render(this.component.core.createSystemContext(), query).toString)
  }

  def buildQuery(s: String, columns: List[String]): SelectQuery = {
    buildQueryWithOrder(s, columns, null)
  }

  /**
   * Select columns keep the order of the columns list, which fixes the 1-based positions the
   * loaders read. A null orderColumns, as buildQuery passes, yields no ORDER BY.
   */
  def buildQueryWithOrder(s: String, columns: List[String], orderColumns: List[String]): SelectQuery = {
    val query: SelectQuery = new SelectQuery
    val columnAdder: SelectList = new SelectList
    columns foreach { column =>
      columnAdder.add(new ColumnReference(column))
    }

    query.setSelectList(columnAdder)
    query.setFrom(new FromClause(new TableReference(s)))

    if (orderColumns != null) {
      val orderAdder: OrderByClause = new OrderByClause
      orderColumns foreach { column =>
        orderAdder.add(new OrderByItem(new ColumnReference(column)))
      }
      query.setOrderBy(orderAdder)
    }

    query
  }

}
