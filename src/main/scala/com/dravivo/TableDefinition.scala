package com.dravivo

import java.{util => ju}
import java.util.UUID

import scala.collection.JavaConverters._

/*
 * The schema as the runtime stored it in its own tables (IdMappingColumns): the entities with their
 * tables, attributes with their columns and sequences, associations with their link tables, and
 * indexes. SchemaLoader reads it, SqlCommandBuilder writes it, MetaObjectSqlBuilder compares it with
 * the model. Ids are the model's GUIDs.
 */

/** A stored entity and its table. */
class TableDefinition(id: UUID, name: String, storageName: String, parentId: UUID) {
  private val columns = new ju.ArrayList[ColumnDefinition]()
  private val associations = new ju.ArrayList[AssociationDefinition]()
  private val incomingAssociations = new ju.ArrayList[AssociationDefinition]()
  private val indexes = new ju.ArrayList[IndexDefinition]()

  def getId: UUID = id

  def getName: String = name

  def getStorageName: String = storageName

  def getParentId: UUID = parentId

  def getColumns: ju.List[ColumnDefinition] = columns

  def getIndexes: ju.List[IndexDefinition] = indexes

  /** The associations of which this entity is the parent. */
  def getAssociations: ju.List[AssociationDefinition] = associations

  def addAttribute(column: ColumnDefinition): Unit = columns.add(column)

  def addAssociation(association: AssociationDefinition): Unit = associations.add(association)

  def addIncomingAssociation(association: AssociationDefinition): Unit = incomingAssociations.add(association)

  def addIndex(index: IndexDefinition): Unit = indexes.add(index)

  def findAttribute(attributeId: UUID): ColumnDefinition = columns.asScala.find(_.getId == attributeId).orNull

  def findAssociation(associationId: UUID): AssociationDefinition =
    (associations.asScala ++ incomingAssociations.asScala).find(_.getId == associationId).orNull
}

/** A stored attribute (or system member) and its column; type is a java.sql.Types type. */
class ColumnDefinition(id: UUID, table: TableDefinition, name: String, storageName: String, sqlType: Int, length: Int, defaultValue: String) {
  private var sequence: AutoNumberSequence = _

  def getId: UUID = id

  def getTable: TableDefinition = table

  def getTableId: UUID = table.getId

  def getName: String = name

  def getStorageName: String = storageName

  def getType: Int = sqlType

  def getLength: Int = length

  def getDefaultValue: String = defaultValue

  def setSequence(autoNumberSequence: AutoNumberSequence): Unit = sequence = autoNumberSequence

  def getAutoNumberSequence: AutoNumberSequence = sequence

  def isAutoNumber: Boolean = sequence != null
}

/** The database sequence of an autonumber column. */
class AutoNumberSequence(column: ColumnDefinition, name: String, startValue: Long, currentValue: java.lang.Long) {
  def getColumn: ColumnDefinition = column

  def getName: String = name

  def getStartValue: Long = startValue

  def getCurrentValue: java.lang.Long = currentValue
}

/** A stored association and its link table. */
class AssociationDefinition(id: UUID, name: String, storageName: String, parent: TableDefinition, child: TableDefinition,
                            parentColumnName: String, childColumnName: String) {
  private var associationType: String = _

  def getId: UUID = id

  def getName: String = name

  def getStorageName: String = storageName

  def getParent: TableDefinition = parent

  def getChild: TableDefinition = child

  def getParentColumnName: String = parentColumnName

  def getChildColumnName: String = childColumnName

  /** The link table's index on its child column. */
  def getIndexName: String = storageName + "$child"

  def setType(value: String): Unit = associationType = value
}

/** A stored index of an entity's table. */
class IndexDefinition(val id: UUID, val entity: TableDefinition, name: String) {
  private val columns = new ju.ArrayList[IndexColumn]()

  def getId: UUID = id

  def getTableId: UUID = entity.getId

  def getName: String = name

  def getColumns: ju.List[IndexColumn] = columns

  def addColumn(column: IndexColumn): Unit = columns.add(column)
}

/**
 * A column of an index: in the stored schema the id of its attribute (or association) and its
 * order; in DDL the table column.
 */
class IndexColumn(indexId: UUID, columnId: UUID, sortOrder: SortOrder, column: Column) {
  def this(indexId: UUID, attribute: ColumnDefinition, sortOrder: SortOrder) = this(indexId, attribute.getId, sortOrder, null)

  def this(indexId: UUID, association: AssociationDefinition, sortOrder: SortOrder) = this(indexId, association.getId, sortOrder, null)

  def this(column: Column) = this(null, null, SortOrder.ASC, column)

  def getColumnId: UUID = columnId

  def getSortOrder: SortOrder = sortOrder

  def getColumn: Column = column
}

/** The stored entities, by id. */
class ObjectTableSet {
  private val tables = new ju.LinkedHashMap[UUID, TableDefinition]()

  def addEntity(table: TableDefinition): Unit = tables.put(table.getId, table)

  def getTables: ju.Collection[TableDefinition] = tables.values

  def findEntity(id: UUID): TableDefinition = tables.get(id)

  def findAttribute(id: UUID): ColumnDefinition =
    tables.values.asScala.iterator.map(_.findAttribute(id)).find(_ != null).orNull

  def findIndex(id: UUID): IndexDefinition =
    tables.values.asScala.iterator.flatMap(_.getIndexes.asScala).find(_.getId == id).orNull

  /** Every stored association, once. */
  def getAssociations: ju.List[AssociationDefinition] =
    new ju.ArrayList[AssociationDefinition](tables.values.asScala.flatMap(_.getAssociations.asScala).toSeq.asJava)
}
