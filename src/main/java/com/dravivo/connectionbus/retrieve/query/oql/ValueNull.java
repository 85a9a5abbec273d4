package com.dravivo.connectionbus.retrieve.query.oql;

import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;

public class ValueNull extends Value
{
    public ValueNull()
    {
    }

    /**
     * A NULL column that keeps the unique name (alias) of the column it replaces.
     */
    public ValueNull(String uniqueName)
    {
        setAlias(uniqueName);
    }

    /** A new instance on every call. */
    public static ValueNull getInstance()
    {
        return new ValueNull();
    }

    @Override
    public IMetaPrimitive.PrimitiveType getPrimitiveType()
    {
        return null;
    }

    @Override
    public ValueNull clone()
    {
        return (ValueNull) super.clone();
    }

    @Override
    protected String valueText()
    {
        return "NULL";
    }
}
