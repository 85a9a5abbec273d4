/*
 * Renders Oracle's variants of the SQL pieces the base generator asks for.
 */
package com.dravivo

import com.dravivo.connectionbus.retrieve.query.oql.{DatePartType, SelectColumn}

/**
 * Oracle's SQL: OFFSET and FETCH, aliases without AS, DUAL, EXTRACT and TO_CHAR for date parts,
 * LENGTH, sequence.NEXTVAL, booleans as numbers.
 */
class OracleQueryRenderer(metaData: DataStoreMetadata) extends SqlGenerator(metaData) {
  /**
   * With limit 10 and offset 20 this gives " OFFSET 20 ROWS FETCH NEXT 10 ROWS ONLY". A zero value
   * leaves its part out.
   */
  override protected def renderPaging(limit: Long, offset: Long, ordered: Boolean): String =
    (if (offset > 0) " OFFSET " + offset + " ROWS" else "") + (if (limit > 0) " FETCH NEXT " + limit + " ROWS ONLY" else "")

  /**
   * Oracle rejects AS before a table alias.
   */
  override protected def tableAlias(alias: String): String = " " + quote(alias)

  override protected def singleRowSource: String = "DUAL"

  override protected def renderLength(argument: String): String = "LENGTH(" + argument + ")"

  /** Whole numbers; ISO weeks; the week day from 1 (Sunday) to 7 whatever the session's territory. */
  override protected def renderDatePart(part: DatePartType, argument: String): String = part match {
    // FLOOR drops the fractional seconds that EXTRACT returns.
    case DatePartType.SECOND => "FLOOR(EXTRACT(SECOND FROM " + argument + "))"
    case DatePartType.QUARTER => "TO_NUMBER(TO_CHAR(" + argument + ", 'Q'))"
    case DatePartType.DAYOFYEAR => "TO_NUMBER(TO_CHAR(" + argument + ", 'DDD'))"
    case DatePartType.WEEK => "TO_NUMBER(TO_CHAR(" + argument + ", 'IW'))"
    // TRUNC(d, 'IW') is the Monday of d's ISO week. Monday gives MOD(1, 7) + 1 = 2, Saturday
    // MOD(6, 7) + 1 = 7, and Sunday MOD(7, 7) + 1 = 1.
    case DatePartType.WEEKDAY => "(MOD(TRUNC(" + argument + ") - TRUNC(" + argument + ", 'IW') + 1, 7) + 1)"
    case other => "EXTRACT(" + other.name + " FROM " + argument + ")"
  }

  override protected def renderNextValue(sequence: String): String = quote(sequence) + ".NEXTVAL"

  override protected def renderOperation(operator: SelectColumn.OperatorType, left: String, right: String): String = operator match {
    // a | b equals a + b - (a & b). For example, 5 | 3 gives 5 + 3 - 1 = 7.
    case SelectColumn.OperatorType.BITOR => "(" + left + " + " + right + " - BITAND(" + left + ", " + right + "))"
    case other => super.renderOperation(other, left, right)
  }

  override protected def booleanLiteral(value: Boolean): String = if (value) "1" else "0"

  /**
   * A constant condition for places where a bare boolean cannot stand.
   */
  override protected def booleanCondition(value: Boolean): String = if (value) "1 = 1" else "1 = 0"
}
