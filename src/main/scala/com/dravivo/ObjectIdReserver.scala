/*
 * Hands out consecutive blocks of object numbers per entity from a sequence table, one transaction
 * per call on a dedicated connection. reserve first adds the count to the entity's row. If a row
 * changed, it reads the new end back. If none did, it inserts a first row. The statements come
 * from the data store's query builder with the entity key left unvalued, and execute binds the
 * entity number there. synchronized makes calls on one instance run one at a time.
 */
package com.dravivo

import java.sql.Connection

import com.dravivo.connectionbus.ConnectionBusRuntimeException
import com.dravivo.connectionbus.retrieve.query.oql._
import com.dravivo.core.objectmanagement.SchemeManager

/**
 * Hands out blocks of object numbers per entity, kept in the object sequences table: each entity's
 * row holds the end (exclusive) of the last block handed out. Numbers start at 1.
 */
class ObjectIdReserver(schemeManager: SchemeManager, dataStore: JdbcDataStore) {
  private val names = new IdMappingColumns(dataStore.getVersionInfo)
  private val generator = dataStore.getQueryBuilder

  /** Reserves count numbers for the entity; returns the end (exclusive) of the block. */
  def reserve(entityId: Short, count: Int): Long = synchronized {
    val connection = dataStore.getDedicatedConnection
    try {
      // The update and the read or insert must commit together, so auto-commit is off until the
      // explicit commit.
      connection.setAutoCommit(false)
      val end =
        // For example, a row holding 101 and a count of 50 becomes 151, so the caller's block is
        // 101 to 150. With no row, the insert stores 51 and the block is 1 to 50.
        if (execute(connection, increment(count), entityId) > 0) read(connection, entityId)
        else {
          execute(connection, insert(1L + count), entityId)
          1L + count
        }
      connection.commit()
      end
    } catch {
      case e: Exception =>
        // Rolling back undoes an increment whose read or commit failed.
        connection.rollback()
        // The entity is named by its meta object, or by its number when the scheme manager has
        // none.
        val entity = Option(schemeManager.getMetaObjectByEntityId(entityId)).map(_.getName).getOrElse(entityId.toString)
        throw new ConnectionBusRuntimeException("Reserving object ids of " + entity + " failed.", e)
    } finally connection.close()
  }

  private def key: SelectorLocation = new SelectorLocation(names.getKeyColumnName)

  private def value: SelectorLocation = new SelectorLocation(names.getValueColumnName)

  /**
   * Builds an update that sets value to value plus count where key equals the unvalued parameter.
   */
  private def increment(count: Int): UpdateResult = {
    val update = new UpdateQuery(names.getSequenceTableName)
    update.addUpdateTerm(new UpdateTerm(value, new SelectColumnGroup().add(value)
      .add(ValueUnknown.getInstanceWithValue(java.lang.Long.valueOf(count)).setOperatorType(SelectColumn.OperatorType.ADDITION))))
    update.setWhereClause(new WhereClause().addItem(new WhereTerm(WhereTerm.WhereTermOperatorType.EQUAL, key, ValueUnknown.getInstance())))
    generator.toSql(null, update)
  }

  /**
   * Builds an insert of the given end with the key left unvalued.
   */
  private def insert(end: Long): UpdateResult = {
    val insert = new InsertQuery
    insert.setLocation(names.getSequenceTableName)
    insert.addUpdateTerm(new UpdateTerm(value, ValueUnknown.getInstanceWithValue(java.lang.Long.valueOf(end))))
    insert.addUpdateTerm(new UpdateTerm(key, ValueUnknown.getInstance()))
    generator.toSql(null, insert)
  }

  /** Runs the statement with its parameters; the one without a value is the entity number. */
  private def execute(connection: Connection, sql: UpdateResult, entityId: Short): Int = {
    val statement = connection.prepareStatement(sql.toString)
    try {
      // JDBC parameters are numbered from 1.
      for (i <- 0 until sql.getParameters.size) {
        val parameter = sql.getParameters.get(i).getParameterValue
        // A null parameter value marks the key slot.
        statement.setObject(i + 1, if (parameter == null) java.lang.Short.valueOf(entityId) else parameter)
      }
      statement.executeUpdate()
    } finally statement.close()
  }

  private def read(connection: Connection, entityId: Short): Long = {
    val query = new SelectQuery
    query.setSelectColumns(new SelectColumns(value))
    query.addFrom(names.getSequenceTableName)
    query.setWhere(new WhereClause().addItem(new WhereTerm(WhereTerm.WhereTermOperatorType.EQUAL, key, ValueUnknown.getInstance())))
    val statement = connection.prepareStatement(generator.toSql(null, query).toString)
    try {
      // The query's only parameter is the key.
      statement.setShort(1, entityId)
      val results = statement.executeQuery()
      results.next()
      results.getLong(1)
    } finally statement.close()
  }
}
