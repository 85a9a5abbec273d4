package com.dravivo.connectionbus.retrieve.query.oql;

import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;

/**
 * A statement parameter ("?"), with the value bound to it.
 */
public class ValueUnknown extends Value
{
    private final Object parameterValue;

    private ValueUnknown(Object parameterValue)
    {
        this.parameterValue = parameterValue;
    }

    /** A placeholder without a value; a new instance on every call. */
    public static ValueUnknown getInstance()
    {
        return new ValueUnknown(null);
    }

    public static ValueUnknown getInstanceWithValue(Object parameterValue)
    {
        return new ValueUnknown(parameterValue);
    }

    public Object getParameterValue()
    {
        return parameterValue;
    }

    @Override
    public IMetaPrimitive.PrimitiveType getPrimitiveType()
    {
        return null;
    }

    @Override
    public ValueUnknown clone()
    {
        return (ValueUnknown) super.clone();
    }

    @Override
    protected String valueText()
    {
        return "?";
    }
}
