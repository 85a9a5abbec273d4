package com.dravivo;

public class RenameCommandSet extends Dialect
{
	/**
	 * Registers one child command for each kind of renamable object. Two of them are built from
	 * format strings that take the quoted names.
	 */
	public RenameCommandSet(ConnectionBusContext context)
	{
		super(context);
		
		addChild(new AlterColumnNameCommand(this, "ALTER TABLE %s ALTER COLUMN %s RENAME TO %s", this.quoteSuffix, this.quotePrefix)); //$NON-NLS-1$
		addChild(new RenameColumnCommand(this));
		addChild(new RenameSequenceCommand(this));
		addChild(new RenameTableCommand(this, "ALTER TABLE %s RENAME TO %s", this.quoteSuffix, this.quotePrefix)); //$NON-NLS-1$
		addChild(new RenameConstraintCommand(this));
		addChild(new RenameIndexCommand(this));
		addChild(new RenameViewCommand(this));
	}

}
