package com.dravivo;

public class RenameCommandSet extends Dialect
{
	/**
	 * Sets HSQLDB's renderers of renames and column changes, which Dialect has no generic one for, and of
	 * sequences, which HSQLDB would start at 0.
	 * Two of them are built from format strings that take the quoted names.
	 */
	public RenameCommandSet(JdbcDataStore dataStore)
	{
		super(dataStore);
		
		setAlterColumnNameRenderer(new AlterColumnNameCommand(this, "ALTER TABLE %s ALTER COLUMN %s RENAME TO %s", this.quotePrefix, this.quoteSuffix)); //$NON-NLS-1$
		setAlterColumnTypeRenderer(new AlterColumnTypeCommand(this));
		setAlterSequenceNameRenderer(new RenameSequenceCommand(this));
		setTableNameRenderer(new RenameTableCommand(this, "ALTER TABLE %s RENAME TO %s", this.quotePrefix, this.quoteSuffix)); //$NON-NLS-1$
		setAlterColumnRequiredRenderer(new AlterColumnRequiredCommand(this));
		setDropGeneratedKeyRenderer(new DropGeneratedKeyCommand(this));
		setCreateSequenceRenderer(new HsqldbCreateSequenceRenderer(this));
	}

}
