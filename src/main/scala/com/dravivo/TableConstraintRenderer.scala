package com.dravivo

import scala.collection.JavaConverters._

/** Renders a table's constraints (its primary key) inside CREATE TABLE and ADD. */
class TableConstraintRenderer(dialect: Dialect) extends SqlRenderer(dialect) {
  def renderTableConstraints(builder: java.lang.StringBuilder, table: Table): Unit = {
    val key = table.getPrimaryKey
    builder.append("CONSTRAINT ").append(dialect.getQuoteSuffix).append(key.getName).append(dialect.getQuotePrefix)
      .append(" PRIMARY KEY (")
      .append(key.getColumns.asScala.map(c => dialect.getQuoteSuffix + c.getName + dialect.getQuotePrefix).mkString(", "))
      .append(')')
  }
}

/** The renderer of keys the database generates, as a dialect has it. */
class GeneratedKeyRenderer(dataStore: JdbcDataStore, dialect: Dialect) extends SqlRenderer(dialect)
