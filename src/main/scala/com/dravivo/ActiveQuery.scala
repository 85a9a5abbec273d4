package com.dravivo

import java.sql.Statement
import java.{util => ju}

import com.dravivo.connectionbus.retrieve.query.oql.ValueUnknown

/** A statement while the database runs it: so that it can be timed and cancelled. */
class ActiveQuery(statement: Statement, sql: String, id: Long, parameters: ju.List[ValueUnknown]) {
  private val startTime = System.nanoTime

  def getId: Long = id

  /** When it started, in System.nanoTime. */
  def getStartTime: Long = startTime

  def getSql: String = sql

  def getParameters: ju.List[ValueUnknown] = parameters

  def cancel(): Unit = statement.cancel()
}
