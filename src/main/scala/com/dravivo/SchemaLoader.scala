/*
 * Reads schema metadata rows through one caller-supplied JDBC statement and builds the in-memory
 * table definitions in a fixed order. Each later step looks up objects added by earlier steps by
 * UUID and throws ConnectionBusRuntimeException when a referenced id is not found. Every query is
 * built as a SelectQuery from column names held in IdMappingColumns and rendered to SQL by the
 * SqlGenerator. Result columns are then read by position, so the order of each selector list and
 * the getX indexes must stay in step.
 */
package com.dravivo

import java.util.UUID

import com.dravivo.connectionbus.ConnectionBusRuntimeException
import com.dravivo.connectionbus.retrieve.query.oql._
import com.dravivo.core.component.LocalComponent
import org.apache.commons.lang3.StringUtils

/**
 * Reads the schema metadata tables through one shared JDBC statement and fills a ObjectTableSet in
 * dependency order.
 */
class SchemaLoader(component: LocalComponent) {

  /**
   * The order is required: attributes and indexes resolve entities, sequences resolve attributes,
   * and index columns resolve indexes plus their entity's attributes or associations.
   */
  def loadSchema(
                  schema: IdMappingColumns,
                  tables: ObjectTableSet,
                  driver: SqlGenerator,
                  statement: java.sql.Statement
                ) {

    // loadEntities only returns definitions, so they are added here in the name order of its
    // query.
    loadEntities(schema, driver, statement).foreach(tables.addEntity)
    loadAttributes(schema, tables, driver, statement)
    loadSequences(schema, tables, driver, statement)
    loadAssociations(schema, tables, driver, statement)
    loadIndexes(schema, tables, driver, statement)
    loadIndexColumns(schema, tables, driver, statement)

  }

  def loadEntities(
                    s: IdMappingColumns,
                    driver: SqlGenerator,
                    statement: java.sql.Statement
                  ): List[TableDefinition] = {

    // Result positions are 1 id, 2 name, 3 table name and 4 super entity id.
    val selectors = List(s.entityIdColumn, s.entityNameColumn, s.entityTableNameColumn, s.entitySuperEntityIdColumn)
    val resultSet = executeQuery(buildOrderedSelect(s.entityTable, selectors, List(s.entityNameColumn)), driver, statement)

    var entities: List[TableDefinition] = List[TableDefinition]()
    while (resultSet.next) {
      val baseEntityIdString = resultSet.getString(4)
      // A SQL NULL super entity id stays null, and a text that is not a UUID makes UUID.fromString
      // throw IllegalArgumentException.
      val baseEntityId = if (baseEntityIdString == null) null else UUID.fromString(baseEntityIdString)
      entities ::= new TableDefinition(UUID.fromString(resultSet.getString(1)), resultSet.getString(2), resultSet.getString(3), baseEntityId)
    }
    resultSet.close
    // Rows are prepended while reading, so reversing restores the ORDER BY name order; for example
    // rows A, B build B::A and come back as A, B.
    entities.reverse
  }

  def loadAttributes(
                      s: IdMappingColumns,
                      tables: ObjectTableSet,
                      driver: SqlGenerator,
                      statement: java.sql.Statement
                    ) {

    // Positions are 1 id, 2 owning entity id, 3 name, 4 column name, 5 type, 6 length and 7
    // default value; getInt reads SQL NULL as 0.
    val selectors = List(s.attributeIdColumn, s.attributeEntityIdColumn, s.attributeNameColumn, s.attributeColumnNameColumn, s.attributeTypeColumn, s.attributeLengthColumn, s.attributeDefaultValueColumn)
    val resultSet = executeQuery(buildSelect(s.attributeTable, selectors), driver, statement)

    while (resultSet.next) {
      val table = tables.findEntity(UUID.fromString(resultSet.getString(2)))
      if (table == null)
        throw new ConnectionBusRuntimeException("Could not find entity with id " + resultSet.getString(2) + " for attribute " + resultSet.getString(3))
      table.addAttribute(new ColumnDefinition(UUID.fromString(resultSet.getString(1)), table, resultSet.getString(3), resultSet.getString(4), resultSet.getInt(5), resultSet.getInt(6), resultSet.getString(7)))
    }
    resultSet.close
  }

  def loadSequences(
                     s: IdMappingColumns,
                     tables: ObjectTableSet,
                     driver: SqlGenerator,
                     statement: java.sql.Statement
                   ) {

    // Position 1 is the attribute id that the sequence belongs to; start and current values are
    // read with getLong, so NULL becomes 0.
    val selectors = List(s.sequenceAttributeIdColumn, s.sequenceNameColumn, s.sequenceStartValueColumn, s.sequenceCurrentValueColumn)
    val resultSet = executeQuery(buildSelect(s.sequenceTable, selectors), driver, statement)

    while (resultSet.next) {
      val column = tables.findAttribute(UUID.fromString(resultSet.getString(1)))
      if (column == null)
        throw new ConnectionBusRuntimeException("Could not find attribute with id " + resultSet.getString(1) + " for sequence " + resultSet.getString(2))
      column.setSequence(new AutoNumberSequence(column, resultSet.getString(2), resultSet.getLong(3), resultSet.getLong(4)))
    }
    resultSet.close
  }

  def loadAssociations(
                        s: IdMappingColumns,
                        tables: ObjectTableSet,
                        driver: SqlGenerator,
                        statement: java.sql.Statement
                      ) {

    // Positions 4 and 5 hold the parent and child entity ids, and position 8 holds the optional
    // type.
    val selectors = List(s.associationIdColumn, s.associationNameColumn, s.associationTableNameColumn, s.associationParentIdColumn, s.associationChildIdColumn, s.associationParentColumnNameColumn, s.associationChildColumnNameColumn, s.associationTypeColumn)
    val resultSet = executeQuery(buildSelect(s.associationTable, selectors), driver, statement)

    while (resultSet.next) {
      val table1 = tables.findEntity(UUID.fromString(resultSet.getString(4)))
      if (table1 == null)
        throw new ConnectionBusRuntimeException("Could not find parent entity with id " + resultSet.getString(4) + " for association " + resultSet.getString(2))
      val table2 = tables.findEntity(UUID.fromString(resultSet.getString(5)))
      if (table2 == null)
        throw new ConnectionBusRuntimeException("Could not find child entity with id " + resultSet.getString(5) + " for association " + resultSet.getString(2))
      val association = new AssociationDefinition(UUID.fromString(resultSet.getString(1)), resultSet.getString(2), resultSet.getString(3), table1, table2, resultSet.getString(6), resultSet.getString(7))
      // The same association object is registered on both ends: as outgoing on the parent and as
      // incoming on the child.
      table1.addAssociation(association)
      table2.addIncomingAssociation(association)
      val type1: String = resultSet.getString(8)
      // A null or empty type leaves whatever type the new AssociationDefinition already holds.
      if (StringUtils.isNotEmpty(type1)) {
        association.setType(type1)
      }
    }
    resultSet.close
  }

  def loadIndexes(
                   s: IdMappingColumns,
                   tables: ObjectTableSet,
                   driver: SqlGenerator,
                   statement: java.sql.Statement
                 ) {

    // Positions are 1 index id, 2 entity id and 3 index name.
    val selectors = List(s.indexIdColumn, s.indexEntityIdColumn, s.indexNameColumn)
    val resultSet = executeQuery(buildSelect(s.indexTable, selectors), driver, statement)

    while (resultSet.next) {
      val table = tables.findEntity(UUID.fromString(resultSet.getString(2)))
      if (table == null)
        throw new ConnectionBusRuntimeException("Could not find entity with id " + resultSet.getString(2) + " for index " + resultSet.getString(3))
      table.addIndex(new IndexDefinition(UUID.fromString(resultSet.getString(1)), table, resultSet.getString(3)))
    }
    resultSet.close
  }

  def loadIndexColumns(
                        s: IdMappingColumns,
                        tables: ObjectTableSet,
                        driver: SqlGenerator,
                        statement: java.sql.Statement
                      ) {

    val selectors = List(s.indexColumnIndexIdColumn, s.indexColumnAttributeIdColumn, s.indexColumnDescendingColumn)
    // Ordering by the index column order column makes addColumn append columns in their declared
    // sequence.
    val resultSet = executeQuery(buildOrderedSelect(s.indexColumnTable, selectors, List(s.indexColumnOrderColumn)), driver, statement)

    while (resultSet.next) {
      val index = tables.findIndex(UUID.fromString(resultSet.getString(1)))
      if (index == null)
        throw new ConnectionBusRuntimeException("Could not find index with id " + resultSet.getString(1) + " for index column/attribute id " + resultSet.getString(2))
      // an index column refers either to an attribute or to an association
      val indexColumn = {
        val id = UUID.fromString(resultSet.getString(2))
        // getBoolean reads SQL NULL as false, so a missing descending flag means ascending.
        val sortOrder = if (resultSet.getBoolean(3)) SortOrder.DESC else SortOrder.ASC
        // The id is matched first against the attributes of the index's own entity, then against
        // that entity's associations.
        val attributeColumn = index.entity.findAttribute(id)
        if (attributeColumn != null) {
          new IndexColumn(index.id, attributeColumn, sortOrder)
        }
        else {
          val associationColumn: AssociationDefinition = index.entity.findAssociation(id)
          if (associationColumn == null) {
            throw new ConnectionBusRuntimeException("Could not find attribute or association with id " + id)
          }
          new IndexColumn(index.id, associationColumn, sortOrder)
        }
      }
      index.addColumn(indexColumn)
    }
    resultSet.close
  }

  def executeQuery(query: SelectQuery, driver: SqlGenerator, statement: java.sql.Statement) = {
    // A new system context is created for every rendered query.
    statement.executeQuery(driver.toSql(component.core.createSystemContext, query).toString)
  }

  def buildSelect(baseNode: String, selectorNodes: List[String]): SelectQuery = {
    // A null order list means no ORDER BY is added.
    buildOrderedSelect(baseNode, selectorNodes, null)
  }

  def buildOrderedSelect(baseNode: String, selectorNodes: List[String], orderNodes: List[String]): SelectQuery = {
    val query: SelectQuery = new SelectQuery
    val selectColumns: SelectColumns = new SelectColumns
    val iSelectors = selectorNodes.iterator
    // Selectors are added in list order, which fixes the result-set positions that the load
    // methods read by number.
    while (iSelectors.hasNext) selectColumns.addColumns(new SelectorLocation(iSelectors.next))
    query.setSelectColumns(selectColumns)
    query.setFrom(new FromClause(new FromLocation(baseNode)))
    if (orderNodes != null) {
      val orderByTerms: OrderByTerms = new OrderByTerms
      val iOrderByTerms = orderNodes.iterator
      while (iOrderByTerms.hasNext) orderByTerms.addTerm(new OrderByTerm(new SelectorLocation(iOrderByTerms.next)))
      query.setOrderByTerms(orderByTerms)
    }
    query
  }
}
