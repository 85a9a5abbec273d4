package com.dravivo

import scala.collection.JavaConverters._

/** Renders a table's constraints (its primary key) inside CREATE TABLE and ADD. */
class TableConstraintRenderer(dialect: Dialect) extends SqlRenderer(dialect) {
  def renderTableConstraints(builder: java.lang.StringBuilder, table: Table): Unit = {
    val key = table.getPrimaryKey
    builder.append("CONSTRAINT ").append(dialect.getQuotePrefix).append(key.getName).append(dialect.getQuoteSuffix)
      .append(" PRIMARY KEY (")
      .append(key.getColumns.asScala.map(c => dialect.getQuotePrefix + c.getName + dialect.getQuoteSuffix).mkString(", "))
      .append(')')
  }
}

/** The renderer of keys the database generates, as a dialect has it. */
class GeneratedKeyRenderer(dataStore: JdbcDataStore, dialect: Dialect) extends SqlRenderer(dialect)
