/*
 * Maps JDBC types to PostgreSQL column types under its 63-character identifier limit. It also
 * recognises the driver's errors by SQL state, which is why every known error carries code 0.
 * Unknown types throw.
 */
package com.dravivo

import java.sql.Types

import com.dravivo.connectionbus.ConnectionBusRuntimeException

/** PostgreSQL's column types and errors (the driver reports its errors by SQL state only). */
class PostgresTypeMapper extends DataStoreMetadata {
  private val databaseNotFound = new SqlError(0, "3D000")
  private val invalidPassword = new SqlError(0, "28P01")
  private val invalidAuthorization = new SqlError(0, "28000")
  private val connectionRefused = new SqlError(0, "08001")

  /**
   * PostgreSQL truncates identifiers longer than 63 bytes.
   */
  override def getMaxIdentifierLength: Int = 63

  override def getTypeName(sqlType: Int): String = sqlType match {
    case Types.INTEGER => "INTEGER"
    case Types.SMALLINT => "SMALLINT"
    case Types.BIGINT => "BIGINT"
    case Types.DECIMAL => "NUMERIC(28, 8)"
    case Types.REAL | Types.FLOAT | Types.DOUBLE => "DOUBLE PRECISION"
    case Types.BIT | Types.BOOLEAN => "BOOLEAN"
    case Types.NVARCHAR | Types.VARCHAR | Types.LONGNVARCHAR | Types.LONGVARCHAR => "TEXT"
    case Types.BINARY | Types.VARBINARY | Types.LONGVARBINARY | Types.BLOB => "BYTEA"
    case Types.TIMESTAMP => "TIMESTAMP"
    case other => throw new ConnectionBusRuntimeException("SQL type '" + other + "' isn't valid.")
  }

  /**
   * 3D000 is PostgreSQL's state for a database that does not exist.
   */
  override def getFatalError: SqlError = databaseNotFound

  override def helpMessage(errorCode: Int, sqlState: String): String =
    // Compares the state only, so any error code gets the hint.
    if (sqlState == invalidPassword.sqlState || sqlState == invalidAuthorization.sqlState) "Check the database user name and password in the settings."
    else if (sqlState == connectionRefused.sqlState) "Check that the PostgreSQL server runs at the database host and port of the settings."
    else null

  override def matchError(errorCode: Int, sqlState: String): SqlError =
    // Matches code and state together, so a match needs error code 0. A refused connection gets a
    // help message but is never matched.
    Seq(databaseNotFound, invalidPassword, invalidAuthorization).find(e => e.errorCode == errorCode && e.sqlState == sqlState).orNull
}
