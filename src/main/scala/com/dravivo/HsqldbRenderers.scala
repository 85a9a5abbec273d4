package com.dravivo

import java.{util => ju}

import com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization.SQLCommand

/*
 * The renderers of HSQLDB's dialect (RenameCommandSet) for which Dialect has no generic one: renames,
 * column type and nullability changes, and dropping a generated key. Names are quoted between the
 * dialect's quote strings.
 */

/** Renames a column: the format takes the table, the column and the new name. */
class AlterColumnNameCommand(dialect: Dialect, format: String, open: String, close: String) extends AlterColumnNameRenderer(dialect) {
  override def renderAlterColumnName(commands: ju.List[SQLCommand], column: Column, newName: String): Unit =
    commands.add(new SqlCommandWrapper(String.format(format, open + column.getTable.getName + close, open + column.getName + close, open + newName + close)))
}

/** Renames a table: the format takes the table and the new name. */
class RenameTableCommand(dialect: Dialect, format: String, open: String, close: String) extends TableNameRenderer(dialect) {
  override def renderTableName(commands: ju.List[SQLCommand], table: Table, newName: String): Unit =
    commands.add(new SqlCommandWrapper(String.format(format, open + table.getName + close, open + newName + close)))
}

/** Renames a sequence. */
class RenameSequenceCommand(dialect: Dialect) extends AlterSequenceNameRenderer(dialect) {
  override def renderAlterSequenceName(commands: ju.List[SQLCommand], sequence: Sequence, newName: String): Unit =
    commands.add(new SqlCommandWrapper("ALTER SEQUENCE \"" + sequence.getName + "\" RENAME TO \"" + newName + "\""))
}

/** Gives a column a new type; HSQLDB converts the values it holds. */
class AlterColumnTypeCommand(dialect: Dialect) extends AlterColumnTypeRenderer(dialect) {
  override def renderAlterColumnType(commands: ju.List[SQLCommand], oldColumn: Column, newColumn: Column): Unit =
    commands.add(new SqlCommandWrapper("ALTER TABLE " + dialect.getQuotePrefix + oldColumn.getTable.getName + dialect.getQuoteSuffix +
      " ALTER COLUMN " + dialect.getQuotePrefix + oldColumn.getName + dialect.getQuoteSuffix + " SET DATA TYPE " +
      dialect.getDataTypeMapper.getColumnType(newColumn)))
}

/** Makes a column required or optional. */
class AlterColumnRequiredCommand(dialect: Dialect) extends AlterColumnRequiredRenderer(dialect) {
  override def renderAlterColumnRequired(commands: ju.List[SQLCommand], column: Column): Unit =
    commands.add(new SqlCommandWrapper("ALTER TABLE " + dialect.getQuotePrefix + column.getTable.getName + dialect.getQuoteSuffix +
      " ALTER COLUMN " + dialect.getQuotePrefix + column.getName + dialect.getQuoteSuffix + (if (column.isRequired) " SET NOT NULL" else " SET NULL")))
}

/** Makes a column that the database filled itself an ordinary one. */
class DropGeneratedKeyCommand(dialect: Dialect) extends DropGeneratedKeyRenderer(dialect) {
  override def renderDropGeneratedKey(commands: ju.List[SQLCommand], column: Column): Unit =
    commands.add(new SqlCommandWrapper("ALTER TABLE " + dialect.getQuotePrefix + column.getTable.getName + dialect.getQuoteSuffix +
      " ALTER COLUMN " + dialect.getQuotePrefix + column.getName + dialect.getQuoteSuffix + " DROP GENERATED"))
}

/** Creates a sequence starting at its current value: HSQLDB's sequences otherwise start at 0. */
class HsqldbCreateSequenceRenderer(dialect: Dialect) extends CreateSequenceRenderer(dialect) {
  override def renderCreateSequence(commands: ju.List[SQLCommand], sequence: Sequence): Unit =
    commands.add(new SqlCommandWrapper("CREATE SEQUENCE \"" + sequence.getName + "\" START WITH " + sequence.getCurrentValue))
}
