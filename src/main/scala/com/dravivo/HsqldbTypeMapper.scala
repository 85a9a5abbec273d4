/*
 * Maps JDBC type codes to HSQLDB column types and recognizes two HSQLDB errors by code and SQL
 * state. The missing-database error is the fatal one, and each of the two errors has a help text.
 */
package com.dravivo

import java.sql.Types

import com.dravivo.connectionbus.ConnectionBusRuntimeException

/** HSQLDB's column types and errors. */
class HsqldbTypeMapper extends DataStoreMetadata {
  private val databaseNotFound = new SqlError(-465, "S1000")
  private val invalidAuthorization = new SqlError(-4001, "28501")

  override def getMaxIdentifierLength: Int = 128

  /**
   * Several JDBC codes share one HSQLDB type. Any code not listed, Types.DATE for example, throws
   * instead of falling back to a default.
   */
  override def getTypeName(sqlType: Int): String = sqlType match {
    case Types.INTEGER => "INTEGER"
    case Types.SMALLINT => "SMALLINT"
    case Types.BIGINT => "BIGINT"
    case Types.DECIMAL => "DECIMAL(28, 8)"
    case Types.REAL | Types.FLOAT | Types.DOUBLE => "DOUBLE"
    case Types.BIT | Types.BOOLEAN => "BOOLEAN"
    case Types.NVARCHAR | Types.VARCHAR => "VARCHAR(16777216)"
    case Types.LONGNVARCHAR | Types.LONGVARCHAR => "LONGVARCHAR"
    case Types.BINARY | Types.VARBINARY | Types.LONGVARBINARY | Types.BLOB => "BLOB"
    case Types.TIMESTAMP => "TIMESTAMP"
    case other => throw new ConnectionBusRuntimeException("SQL type '" + other + "' isn't valid.")
  }

  override def getFatalError: SqlError = databaseNotFound

  override def helpMessage(errorCode: Int, sqlState: String): String =
    if (errorCode == invalidAuthorization.errorCode) "Check the database user name and password in the settings."
    else if (errorCode == databaseNotFound.errorCode) "The database does not exist under the built-in database path."
    else null

  /**
   * Both the code and the state must match here, while helpMessage compares the code alone. An
   * unknown pair gives null, as an unknown code does in helpMessage.
   */
  override def matchError(errorCode: Int, sqlState: String): SqlError =
    Seq(databaseNotFound, invalidAuthorization).find(e => e.errorCode == errorCode && e.sqlState == sqlState).orNull
}
