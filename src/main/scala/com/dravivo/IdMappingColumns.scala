/*
 * Names the tables and columns that hold the runtime's own data. A table name is built on each
 * call by passing a fixed lowercase name with a dv$ prefix through metaData.resolveName. Column
 * names are constant lowercase strings returned as they are. Nothing is cached or checked against
 * the database, so changing a string here changes the SQL of every caller of that accessor.
 */
package com.dravivo

/**
 * The names of the runtime's own tables in the database: the entity numbers of the model's entities,
 * the object number sequences, the stored schema (entities, attributes, sequences, associations,
 * indexes and their columns), the version log and the project. SchemaLoader reads the stored schema
 * by the second set of names, SqlCommandBuilder writes it by the first.
 */
class IdMappingColumns(metaData: DataStoreMetadata) {
  /**
   * Every table name passes the same argument 1, so all of them are resolved alike; the final
   * spelling depends only on the metadata in use.
   */
  private def name(text: String): String = metaData.resolveName(text, 1)

  // entity numbers (ObjectIdMapper)
  def getTableName: String = name("dv$entityidentifiers")
  def getGuidColumn: String = "entityguid"
  def getIndexColumn: String = "entityid"
  def getFlagColumn: String = "active"

  // object numbers (ObjectIdReserver)
  def getSequenceTableName: String = name("dv$objectsequences")
  /**
   * This is the same string as getIndexColumn and the entity reference columns of the attribute
   * and index tables, "entityid", though it belongs to a different table.
   */
  def getKeyColumnName: String = "entityid"
  def getValueColumnName: String = "nextnumber"

  // the project (ProjectInitializer)
  def getProjectTableName: String = name("dv$project")
  def getProjectIdColumn: String = "id"
  def getModelVersionColumn: String = "modelversion"
  def getModelNameColumn: String = "projectname"

  // the stored schema
  def tablesTable: String = name("dv$entities")
  def tablesIdColumn: String = "id"
  def tablesNameColumn: String = "name"
  def tablesStorageNameColumn: String = "tablename"
  def tablesParentIdColumn: String = "superentityid"

  def columnsTable: String = name("dv$attributes")
  def columnsIdColumn: String = "id"
  def columnsTableIdColumn: String = "entityid"
  def columnsNameColumn: String = "name"
  def columnsStorageNameColumn: String = "columnname"
  def columnsTypeColumn: String = "type"
  def columnsLengthColumn: String = "length"
  def columnsDefaultValueColumn: String = "defaultvalue"
  /**
   * autonumber has no counterpart in the forwarding group below, unlike the other attribute
   * columns.
   */
  def columnsAutoNumberColumn: String = "autonumber"

  def sequencesTable: String = name("dv$sequences")
  def sequencesColumnIdColumn: String = "attributeid"
  def sequencesNameColumn: String = "name"
  def sequencesStartValueColumn: String = "startvalue"
  def sequencesCurrentValueColumn: String = "currentvalue"

  def associationsTable: String = name("dv$associations")
  def associationsIdColumn: String = "id"
  def associationsNameColumn: String = "name"
  def associationsStorageNameColumn: String = "tablename"
  def associationsParentIdColumn: String = "parentid"
  def associationsChildIdColumn: String = "childid"
  def associationsParentColumnNameColumn: String = "parentcolumn"
  def associationsChildColumnNameColumn: String = "childcolumn"
  /**
   * indexname is likewise left out of the association forwards below, so only callers of this name
   * see it.
   */
  def associationsIndexNameColumn: String = "indexname"
  def associationsTypeColumn: String = "type"

  def indexesTable: String = name("dv$indexes")
  def indexesIdColumn: String = "id"
  def indexesTableIdColumn: String = "entityid"
  def indexesNameColumn: String = "name"

  def indexColumnsTable: String = name("dv$indexcolumns")
  def indexColumnsIndexIdColumn: String = "indexid"
  def indexColumnsColumnIdColumn: String = "attributeid"
  def indexColumnsDescendingColumn: String = "descending"
  def indexColumnsOrdinalColumn: String = "ordinal"

  def versionLogTable: String = name("dv$versionlog")
  def versionLogVersionColumn: String = "version"
  def versionLogDateColumn: String = "date"
  /**
   * The accessor is called a key column but returns "previousversion". The version log has no
   * forwards below.
   */
  def versionLogKeyColumn: String = "previousversion"

  // the stored schema as SchemaLoader reads it
  def entityTable: String = tablesTable
  def entityIdColumn: String = tablesIdColumn
  def entityNameColumn: String = tablesNameColumn
  def entityTableNameColumn: String = tablesStorageNameColumn
  def entitySuperEntityIdColumn: String = tablesParentIdColumn
  def attributeTable: String = columnsTable
  def attributeIdColumn: String = columnsIdColumn
  def attributeEntityIdColumn: String = columnsTableIdColumn
  def attributeNameColumn: String = columnsNameColumn
  def attributeColumnNameColumn: String = columnsStorageNameColumn
  def attributeTypeColumn: String = columnsTypeColumn
  def attributeLengthColumn: String = columnsLengthColumn
  def attributeDefaultValueColumn: String = columnsDefaultValueColumn
  def sequenceTable: String = sequencesTable
  def sequenceAttributeIdColumn: String = sequencesColumnIdColumn
  def sequenceNameColumn: String = sequencesNameColumn
  def sequenceStartValueColumn: String = sequencesStartValueColumn
  def sequenceCurrentValueColumn: String = sequencesCurrentValueColumn
  def associationTable: String = associationsTable
  def associationIdColumn: String = associationsIdColumn
  def associationNameColumn: String = associationsNameColumn
  def associationTableNameColumn: String = associationsStorageNameColumn
  def associationParentIdColumn: String = associationsParentIdColumn
  def associationChildIdColumn: String = associationsChildIdColumn
  def associationParentColumnNameColumn: String = associationsParentColumnNameColumn
  def associationChildColumnNameColumn: String = associationsChildColumnNameColumn
  def associationTypeColumn: String = associationsTypeColumn
  def indexTable: String = indexesTable
  def indexIdColumn: String = indexesIdColumn
  def indexEntityIdColumn: String = indexesTableIdColumn
  def indexNameColumn: String = indexesNameColumn
  def indexColumnTable: String = indexColumnsTable
  def indexColumnIndexIdColumn: String = indexColumnsIndexIdColumn
  def indexColumnAttributeIdColumn: String = indexColumnsColumnIdColumn
  def indexColumnDescendingColumn: String = indexColumnsDescendingColumn
  /**
   * The only forward whose name differs in meaning from its target: the Order accessor returns the
   * ordinal column.
   */
  def indexColumnOrderColumn: String = indexColumnsOrdinalColumn
}
