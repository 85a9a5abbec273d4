/*
 * Writes the model version and project name into the project table's single row with id 1. It
 * tries an update first and inserts only when no row changed. Both statements are built with
 * values in every term and run on one connection.
 */
package com.dravivo

import com.dravivo.connectionbus.ConnectionBusRuntimeException
import com.dravivo.connectionbus.retrieve.query.oql._

/** Records in the project table which project and model version the database serves. */
object ProjectInitializer {
  def initialize(dataStore: JdbcDataStore, modelVersion: String, projectName: String): Unit = {
    val names = new IdMappingColumns(dataStore.getVersionInfo)
    val generator = dataStore.getQueryBuilder
    // The row is always the one with project id 1.
    val key = new WhereClause().addItem(new WhereTerm(WhereTerm.WhereTermOperatorType.EQUAL,
      new SelectorLocation(names.getProjectIdColumn), ValueUnknown.getInstanceWithValue(Integer.valueOf(1))))
    val update = new UpdateQuery(names.getProjectTableName)
    update.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.getModelVersionColumn), ValueUnknown.getInstanceWithValue(modelVersion)))
    update.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.getModelNameColumn), ValueUnknown.getInstanceWithValue(projectName)))
    update.setWhereClause(key)
    val insert = new InsertQuery
    insert.setLocation(names.getProjectTableName)
    insert.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.getProjectIdColumn), ValueUnknown.getInstanceWithValue(Integer.valueOf(1))))
    insert.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.getModelVersionColumn), ValueUnknown.getInstanceWithValue(modelVersion)))
    insert.addUpdateTerm(new UpdateTerm(new SelectorLocation(names.getModelNameColumn), ValueUnknown.getInstanceWithValue(projectName)))
    val connection = dataStore.getConnection
    try {
      // Zero updated rows means the row is not there yet, so only then is the insert run.
      if (run(connection, generator.toSql(null, update)) == 0) run(connection, generator.toSql(null, insert))
    } catch {
      // Only SQL errors are wrapped. Anything else passes through unchanged.
      case e: java.sql.SQLException => throw new ConnectionBusRuntimeException("Recording the project in the database failed.", e)
    } finally connection.close()
  }

  private def run(connection: java.sql.Connection, sql: UpdateResult): Int = {
    val statement = connection.prepareStatement(sql.toString)
    try {
      // Parameters are bound in order, starting at 1.
      for (i <- 0 until sql.getParameters.size) statement.setObject(i + 1, sql.getParameters.get(i).getParameterValue)
      statement.executeUpdate()
    } finally statement.close()
  }
}
