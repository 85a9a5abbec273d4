package com.dravivo

/** Oracle's DDL: renames, column changes through MODIFY, and dropping an identity. */
class OracleDialect(dataStore: JdbcDataStore) extends Dialect(dataStore) {
  setAlterColumnNameRenderer(new AlterColumnNameCommand(this, "ALTER TABLE %s RENAME COLUMN %s TO %s", quoteSuffix, quotePrefix))
  setAlterColumnTypeRenderer(new AlterColumnTypeFormat(this, "ALTER TABLE %s MODIFY (%s %s)"))
  setAlterSequenceNameRenderer(new RenameSequenceFormat(this, "RENAME %s TO %s", quoteSuffix, quotePrefix))
  setTableNameRenderer(new RenameTableCommand(this, "ALTER TABLE %s RENAME TO %s", quoteSuffix, quotePrefix))
  setAlterColumnRequiredRenderer(new AlterColumnRequiredFormat(this, "ALTER TABLE %s MODIFY (%s NOT NULL)", "ALTER TABLE %s MODIFY (%s NULL)"))
  setDropGeneratedKeyRenderer(new DropGeneratedKeyFormat(this, "ALTER TABLE %s MODIFY (%s DROP IDENTITY)"))
}
