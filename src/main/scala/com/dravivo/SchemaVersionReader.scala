package com.dravivo

import java.sql.Connection
import java.{util => ju}

import com.dravivo.connectionbus.retrieve.query.oql._
import com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization.SQLCommand

/**
 * Reads which runtime version last synchronized the database, from the version log; a database
 * without the log has no schema of the runtime yet.
 */
class SchemaVersionReader(dataStore: JdbcDataStore) {
  private val names = new IdMappingColumns(dataStore.getVersionInfo)

  /** The schema's version; the commands that would bring an older schema up to date go to the list (none are needed yet). */
  def readSchemaInfo(commands: ju.List[SQLCommand]): SchemaInfo = {
    val connection = dataStore.getConnection
    try new SchemaInfo(if (SchemaVersionReader.tableExists(connection, names.versionLogTable)) readVersion(connection) else null,
      dataStore.getConfiguration.getDatabaseName)
    finally connection.close()
  }

  private def readVersion(connection: Connection): Version = {
    val query = new SelectQuery
    query.setSelectColumns(new SelectColumns(new SelectorLocation(names.versionLogVersionColumn)))
    query.addFrom(names.versionLogTable)
    val order = new OrderByTerms
    order.addTerm(new OrderByTerm(new SelectorLocation(names.versionLogDateColumn)).setDirection(OrderByTerm.OrderByType.DESCENDING))
    query.setOrderByTerms(order)
    query.setLimit(1)
    val statement = connection.createStatement()
    try {
      val results = statement.executeQuery(dataStore.getQueryBuilder.toSql(null, query).toString)
      if (results.next()) Version.fromString(results.getString(1)) else null
    } finally statement.close()
  }
}

object SchemaVersionReader {
  def tableExists(connection: Connection, tableName: String): Boolean = {
    val tables = connection.getMetaData.getTables(null, null, tableName, null)
    try tables.next() finally tables.close()
  }
}
