package com.dravivo

import java.sql.DatabaseMetaData

/** A question answered from the database's own metadata (Dialect.executeSchemaQuery). */
trait SchemaQuery[T] {
  def execute(metaData: DatabaseMetaData, dataStore: JdbcDataStore): T
}

/** The schema a table is in; null when the database has no such table. */
class TableSchemaQuery(table: Table) extends SchemaQuery[String] {
  override def execute(metaData: DatabaseMetaData, dataStore: JdbcDataStore): String = {
    val tables = metaData.getTables(null, null, table.getName, Array("TABLE"))
    try if (tables.next()) tables.getString("TABLE_SCHEM") else null finally tables.close()
  }
}
