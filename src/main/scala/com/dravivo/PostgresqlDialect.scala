/*
 * Registers PostgreSQL's templates for schema changes on the base dialect: renames, type changes,
 * nullability through SET or DROP NOT NULL, and dropping an identity.
 */
package com.dravivo

/** PostgreSQL's DDL: renames, column type and nullability changes, and dropping an identity. */
class PostgresqlDialect(dataStore: JdbcDataStore) extends Dialect(dataStore) {
  setAlterColumnNameRenderer(new AlterColumnNameCommand(this, "ALTER TABLE %s RENAME COLUMN %s TO %s", quotePrefix, quoteSuffix))
  setAlterColumnTypeRenderer(new AlterColumnTypeCommand(this))
  setAlterSequenceNameRenderer(new RenameSequenceCommand(this))
  setTableNameRenderer(new RenameTableCommand(this, "ALTER TABLE %s RENAME TO %s", quotePrefix, quoteSuffix))
  setAlterColumnRequiredRenderer(new AlterColumnRequiredFormat(this, "ALTER TABLE %s ALTER COLUMN %s SET NOT NULL", "ALTER TABLE %s ALTER COLUMN %s DROP NOT NULL"))
  // IF EXISTS keeps the statement from failing on a column that has no identity.
  setDropGeneratedKeyRenderer(new DropGeneratedKeyFormat(this, "ALTER TABLE %s ALTER COLUMN %s DROP IDENTITY IF EXISTS"))
}
