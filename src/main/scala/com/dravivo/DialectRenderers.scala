package com.dravivo

import java.{util => ju}

import com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization.SQLCommand

/*
 * Renderers of the PostgreSQL, SQL Server and Oracle dialects for which Dialect has no generic one,
 * each built from the statement's format in that database. Names are quoted between the dialect's
 * quote strings.
 */

/** Renames a sequence: the format takes the sequence and the new name. */
class RenameSequenceFormat(dialect: Dialect, format: String, open: String, close: String) extends AlterSequenceNameRenderer(dialect) {
  override def renderAlterSequenceName(commands: ju.List[SQLCommand], sequence: Sequence, newName: String): Unit =
    commands.add(new SqlCommandWrapper(String.format(format, open + sequence.getName + close, open + newName + close)))
}

/** Gives a column a new type: the format takes the table, the column and the new type. */
class AlterColumnTypeFormat(dialect: Dialect, format: String) extends AlterColumnTypeRenderer(dialect) {
  override def renderAlterColumnType(commands: ju.List[SQLCommand], oldColumn: Column, newColumn: Column): Unit =
    commands.add(new SqlCommandWrapper(ColumnFormat(dialect, format, oldColumn, newColumn)))
}

/** Makes a column required or optional: the formats take the table, the column and its type. */
class AlterColumnRequiredFormat(dialect: Dialect, required: String, optional: String) extends AlterColumnRequiredRenderer(dialect) {
  override def renderAlterColumnRequired(commands: ju.List[SQLCommand], column: Column): Unit =
    commands.add(new SqlCommandWrapper(ColumnFormat(dialect, if (column.isRequired) required else optional, column, column)))
}

/** Makes a column that the database filled itself an ordinary one: the format takes the table and the column. */
class DropGeneratedKeyFormat(dialect: Dialect, format: String) extends DropGeneratedKeyRenderer(dialect) {
  override def renderDropGeneratedKey(commands: ju.List[SQLCommand], column: Column): Unit =
    commands.add(new SqlCommandWrapper(ColumnFormat(dialect, format, column, column)))
}

/** Drops an index: the format takes the index and its table. */
class DropIndexFormat(dialect: Dialect, format: String) extends DropIndexRenderer(dialect) {
  override def renderDropIndex(commands: ju.List[SQLCommand], index: Index): Unit =
    commands.add(new SqlCommandWrapper(String.format(format, dialect.getQuotePrefix + index.getName + dialect.getQuoteSuffix,
      dialect.getQuotePrefix + index.getTable.getName + dialect.getQuoteSuffix)))
}

/**
 * SQL Server keeps the identity of a column as long as the column stands: its values move to a new
 * column, which takes the place and the name of the old one.
 */
class SqlServerDropIdentityRenderer(dialect: Dialect) extends DropGeneratedKeyRenderer(dialect) {
  override def renderDropGeneratedKey(commands: ju.List[SQLCommand], column: Column): Unit = {
    val copy = new Column(column.getTable, column.getName + "$copy", column.getSqlType, column.getLength, null, false, false)
    dialect.renderAddColumn(commands, copy)
    commands.add(new SqlCommandWrapper(ColumnFormat(dialect, "UPDATE %1$s SET " + dialect.getQuotePrefix + copy.getName + dialect.getQuoteSuffix + " = %2$s", column, column)))
    dialect.renderDropColumn(commands, column)
    dialect.renderAlterColumnName(commands, copy, column.getName)
  }
}

private object ColumnFormat {
  /** The format with the quoted table and column and the type of the typed column. */
  def apply(dialect: Dialect, format: String, column: Column, typed: Column): String =
    String.format(format, dialect.getQuotePrefix + column.getTable.getName + dialect.getQuoteSuffix,
      dialect.getQuotePrefix + column.getName + dialect.getQuoteSuffix, dialect.getDataTypeMapper.getColumnType(typed))
}
