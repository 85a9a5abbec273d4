package com.dravivo

import java.{util => ju}

import scala.collection.JavaConverters._

/**
 * A table as the DDL renderers of a Dialect see it: its name, its columns, its primary key.
 * The synchronizer builds one per entity and per association from the model (MetaObjectSqlBuilder).
 */
class Table(name: String) {
  private val columns = new ju.ArrayList[Column]()
  private var primaryKey: PrimaryKey = _

  def getName: String = name

  def getColumns: ju.List[Column] = columns

  def getColumn(columnName: String): Column = columns.asScala.find(_.getName == columnName).orNull

  def addColumn(column: Column): Column = {
    columns.add(column)
    column
  }

  def getPrimaryKey: PrimaryKey = primaryKey

  def setPrimaryKey(key: PrimaryKey): Unit = primaryKey = key

  override def toString: String = name
}

/** A column of a table: its SQL type (java.sql.Types) and length, default value, whether it is required. */
class Column(table: Table, name: String, sqlType: Int, length: Int, defaultValue: String, required: Boolean, autoNumber: Boolean) {
  def getTable: Table = table

  def getName: String = name

  def getSqlType: Int = sqlType

  def getLength: Int = length

  def getDefaultValue: String = defaultValue

  def isRequired: Boolean = required

  def isAutoNumber: Boolean = autoNumber

  override def toString: String = table.getName + "." + name
}

/** The primary key of a table. */
class PrimaryKey(name: String, columns: ju.List[Column]) {
  def getName: String = name

  def getColumns: ju.List[Column] = columns
}

/** An index of a table. */
class Index(name: String, table: Table, columns: ju.List[IndexColumn]) {
  def getName: String = name

  def getTable: Table = table

  def getColumns: ju.List[IndexColumn] = columns
}

/** A database sequence, with the value it gives next. */
class Sequence(name: String, currentValue: java.lang.Long) {
  def getName: String = name

  def getCurrentValue: java.lang.Long = currentValue
}
