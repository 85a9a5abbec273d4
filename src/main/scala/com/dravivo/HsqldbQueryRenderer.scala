/*
 * Supplies HSQLDB's spellings for the SQL pieces SqlGenerator leaves to each database: paging, a
 * one-row source, string length, date parts and sequence values.
 */
package com.dravivo

import com.dravivo.connectionbus.retrieve.query.oql.DatePartType

/** HSQLDB's SQL: LIMIT and OFFSET, EXTRACT for date parts, CHAR_LENGTH, NEXT VALUE FOR. */
class HsqldbQueryRenderer(metaData: DataStoreMetadata) extends SqlGenerator(metaData) {
  /**
   * Each clause appears only for a positive value. Limit 10 with offset 0 gives " LIMIT 10", and 0
   * with 0 gives an empty string. ordered is not consulted.
   */
  override protected def renderPaging(limit: Long, offset: Long, ordered: Boolean): String =
    (if (limit > 0) " LIMIT " + limit else "") + (if (offset > 0) " OFFSET " + offset else "")

  override protected def singleRowSource: String = "(VALUES(0)) AS " + quote("dual")

  override protected def renderLength(argument: String): String = "CHAR_LENGTH(" + argument + ")"

  override protected def renderDatePart(part: DatePartType, argument: String): String = {
    val field = part match {
      case DatePartType.DAYOFYEAR => "DAY_OF_YEAR"
      case DatePartType.WEEK => "WEEK_OF_YEAR"
      case DatePartType.WEEKDAY => "DAY_OF_WEEK"
      case other => other.name
    }
    "CAST(EXTRACT(" + field + " FROM " + argument + ") AS INTEGER)"
  }

  override protected def renderNextValue(sequence: String): String = "NEXT VALUE FOR " + quote(sequence)
}
