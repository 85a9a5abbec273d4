package com.dravivo

import java.sql.{ResultSet, Types}

import com.dravivo.connectionbus.ConnectionBusRuntimeException
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive

/**
 * Oracle's column types and errors. Numbers are NUMBER columns, which read as BigDecimal: a whole
 * one reads as a Long, as it does in the other databases. Names may be 128 long (Oracle 12.2 and on).
 */
class OracleTypeMapper extends DataStoreMetadata {
  private val unknownService = new SqlError(12514, "08006")
  private val invalidLogin = new SqlError(1017, "72000")

  override def getMaxIdentifierLength: Int = 128

  /** Enumeration values and hashes are compared and sorted, which an NCLOB can't be: their columns are bounded. */
  override def getColumnLength(primitive: IMetaPrimitive): Int = primitive.getType match {
    case IMetaPrimitive.PrimitiveType.Enum | IMetaPrimitive.PrimitiveType.HashString => 200
    case _ => primitive.getLength
  }

  override def getColumnType(column: Column): String = column.getSqlType match {
    case Types.NVARCHAR | Types.VARCHAR if column.getLength > 0 && column.getLength <= 2000 => "NVARCHAR2(" + column.getLength + ")"
    case other => getTypeName(other)
  }

  override def getTypeName(sqlType: Int): String = sqlType match {
    case Types.INTEGER => "NUMBER(10)"
    case Types.SMALLINT => "NUMBER(5)"
    case Types.BIGINT => "NUMBER(19)"
    case Types.DECIMAL => "NUMBER(28, 8)"
    case Types.REAL | Types.FLOAT | Types.DOUBLE => "BINARY_DOUBLE"
    case Types.BIT | Types.BOOLEAN => "NUMBER(1)"
    case Types.NVARCHAR | Types.VARCHAR | Types.LONGNVARCHAR | Types.LONGVARCHAR => "NCLOB"
    case Types.BINARY | Types.VARBINARY | Types.LONGVARBINARY | Types.BLOB => "BLOB"
    case Types.TIMESTAMP => "TIMESTAMP"
    case other => throw new ConnectionBusRuntimeException("SQL type '" + other + "' isn't valid.")
  }

  /** The listener knows no service (database) of that name. */
  override def getFatalError: SqlError = unknownService

  override def helpMessage(errorCode: Int, sqlState: String): String =
    if (errorCode == invalidLogin.errorCode) "Check the database user name and password in the settings."
    else if (errorCode == unknownService.errorCode) "The database name of the settings names no service of the Oracle server."
    else null

  override def matchError(errorCode: Int, sqlState: String): SqlError =
    Seq(unknownService, invalidLogin).find(e => e.errorCode == errorCode && e.sqlState == sqlState).orNull

  override def readValue(results: ResultSet, index: Int): AnyRef = super.readValue(results, index) match {
    case number: java.math.BigDecimal if number.scale == 0 => java.lang.Long.valueOf(number.longValueExact)
    case other => other
  }
}
