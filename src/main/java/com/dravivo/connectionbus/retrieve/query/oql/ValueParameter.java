package com.dravivo.connectionbus.retrieve.query.oql;

import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;

/**
 * A named parameter ("$name") of an OQL text; its value comes from the query's predefined
 * parameter values.
 */
public class ValueParameter extends Value
{
    private final String name;

    public ValueParameter(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public IMetaPrimitive.PrimitiveType getPrimitiveType()
    {
        return null;
    }

    @Override
    public ValueParameter clone()
    {
        return (ValueParameter) super.clone();
    }

    @Override
    protected String valueText()
    {
        return "$" + name;
    }
}
