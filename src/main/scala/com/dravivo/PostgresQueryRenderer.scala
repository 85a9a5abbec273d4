/*
 * Renders PostgreSQL's variants of the SQL pieces the base generator asks for.
 */
package com.dravivo

import com.dravivo.connectionbus.retrieve.query.oql.{DatePartType, SelectColumn}

/** PostgreSQL's SQL: LIMIT and OFFSET, EXTRACT for date parts, CHAR_LENGTH, nextval, & and | on bits. */
class PostgresQueryRenderer(metaData: DataStoreMetadata) extends SqlGenerator(metaData) {
  /**
   * With limit 10 and offset 20 this gives " LIMIT 10 OFFSET 20". A zero value leaves its part
   * out.
   */
  override protected def renderPaging(limit: Long, offset: Long, ordered: Boolean): String =
    (if (limit > 0) " LIMIT " + limit else "") + (if (offset > 0) " OFFSET " + offset else "")

  /**
   * A one-row VALUES list aliased as dual stands in for a table.
   */
  override protected def singleRowSource: String = "(VALUES(0)) AS " + quote("dual")

  override protected def renderLength(argument: String): String = "CHAR_LENGTH(" + argument + ")"

  /** Whole numbers, the week day from 1 (Sunday) to 7. */
  override protected def renderDatePart(part: DatePartType, argument: String): String = part match {
    // DOW runs from 0 (Sunday) to 6 (Saturday), so adding 1 gives 1 to 7.
    case DatePartType.WEEKDAY => "(CAST(EXTRACT(DOW FROM " + argument + ") AS INTEGER) + 1)"
    case other =>
      val field = other match {
        // PostgreSQL calls the day of the year DOY. Every other part keeps its enum name.
        case DatePartType.DAYOFYEAR => "DOY"
        case named => named.name
      }
      "CAST(FLOOR(EXTRACT(" + field + " FROM " + argument + ")) AS INTEGER)"
  }

  /**
   * The quoted name goes inside a string literal, so any single quote in it is doubled.
   */
  override protected def renderNextValue(sequence: String): String = "nextval('" + quote(sequence).replace("'", "''") + "')"

  override protected def renderOperation(operator: SelectColumn.OperatorType, left: String, right: String): String = operator match {
    case SelectColumn.OperatorType.BITAND | SelectColumn.OperatorType.BITOR => left + " " + operator + " " + right
    case other => super.renderOperation(other, left, right)
  }
}
