package com.dravivo

import com.dravivo.connectionbus.retrieve.query.oql.{DatePartType, SelectColumn}

/**
 * SQL Server's SQL: names in brackets, OFFSET and FETCH after an ORDER BY, DATEPART, LEN, NEXT VALUE
 * FOR, % & and | as operators, booleans as bits.
 */
class SqlServerQueryRenderer(metaData: DataStoreMetadata) extends SqlGenerator(metaData) {
  override def quote(name: String): String = "[" + name.replace("]", "]]") + "]"

  /** OFFSET and FETCH need an ORDER BY: a query without one gets an order that orders nothing. */
  override protected def renderPaging(limit: Long, offset: Long, ordered: Boolean): String =
    if (limit <= 0 && offset <= 0) ""
    else (if (ordered) "" else " ORDER BY (SELECT NULL)") + " OFFSET " + math.max(offset, 0) + " ROWS" +
      (if (limit > 0) " FETCH NEXT " + limit + " ROWS ONLY" else "")

  override protected def singleRowSource: String = "(SELECT 0 AS " + quote("value") + ") AS " + quote("dual")

  override protected def renderLength(argument: String): String = "LEN(" + argument + ")"

  override protected def renderDatePart(part: DatePartType, argument: String): String =
    "DATEPART(" + part.name.toLowerCase + ", " + argument + ")"

  override protected def renderNextValue(sequence: String): String = "NEXT VALUE FOR " + quote(sequence)

  override protected def renderOperation(operator: SelectColumn.OperatorType, left: String, right: String): String = operator match {
    case SelectColumn.OperatorType.MODULO => left + " " + operator + " " + right
    // a constant beyond int is a decimal to SQL Server, which & and | don't take
    case SelectColumn.OperatorType.BITAND | SelectColumn.OperatorType.BITOR => left + " " + operator + " CAST(" + right + " AS BIGINT)"
    case other => super.renderOperation(other, left, right)
  }

  override protected def booleanLiteral(value: Boolean): String = if (value) "1" else "0"

  override protected def booleanCondition(value: Boolean): String = if (value) "1 = 1" else "1 = 0"

  override protected def literal(value: Any): String = value match {
    case s: String => "N" + super.literal(s)
    case d: java.util.Date => "'" + new java.sql.Timestamp(d.getTime) + "'"
    case other => super.literal(other)
  }
}

object SqlServerQueryRenderer {
  @volatile private var clrAvailable = false

  /** Records that the database has the date and time localization function (mx_toLocalDateTime) of the CLR library. */
  def setClrAvailable(available: Boolean): Unit = clrAvailable = available
}
