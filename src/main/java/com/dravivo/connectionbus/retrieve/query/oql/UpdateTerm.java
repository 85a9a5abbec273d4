package com.dravivo.connectionbus.retrieve.query.oql;

/**
 * "column = value" of an UPDATE, or a column (with or without value) of an INSERT.
 */
public class UpdateTerm
{
    private final SelectorLocation column;
    private final SelectColumn value;

    public UpdateTerm(SelectorLocation column)
    {
        this(column, null);
    }

    public UpdateTerm(SelectorLocation column, SelectColumn value)
    {
        this.column = column;
        this.value = value;
    }

    public SelectorLocation getColumn()
    {
        return column;
    }

    /** Null when an INSERT takes the value from its select query. */
    public SelectColumn getValue()
    {
        return value;
    }

    @Override
    public String toString()
    {
        return value == null ? column.toString() : column + " = " + value;
    }
}
