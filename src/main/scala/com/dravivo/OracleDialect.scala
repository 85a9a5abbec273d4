/*
 * Registers Oracle's templates for schema changes on the base dialect: renaming columns, tables
 * and sequences, and changing a column's type or nullability inside MODIFY (...). It also
 * registers dropping a column's identity.
 */
package com.dravivo

/** Oracle's DDL: renames, column changes through MODIFY, and dropping an identity. */
class OracleDialect(dataStore: JdbcDataStore) extends Dialect(dataStore) {
  setAlterColumnNameRenderer(new AlterColumnNameCommand(this, "ALTER TABLE %s RENAME COLUMN %s TO %s", quotePrefix, quoteSuffix))
  setAlterColumnTypeRenderer(new AlterColumnTypeFormat(this, "ALTER TABLE %s MODIFY (%s %s)"))
  setAlterSequenceNameRenderer(new RenameSequenceFormat(this, "RENAME %s TO %s", quotePrefix, quoteSuffix))
  setTableNameRenderer(new RenameTableCommand(this, "ALTER TABLE %s RENAME TO %s", quotePrefix, quoteSuffix))
  // The first template makes the column required and the second makes it optional.
  setAlterColumnRequiredRenderer(new AlterColumnRequiredFormat(this, "ALTER TABLE %s MODIFY (%s NOT NULL)", "ALTER TABLE %s MODIFY (%s NULL)"))
  setDropGeneratedKeyRenderer(new DropGeneratedKeyFormat(this, "ALTER TABLE %s MODIFY (%s DROP IDENTITY)"))
}
