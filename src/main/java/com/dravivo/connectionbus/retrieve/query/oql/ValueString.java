/*
 * A text constant of type String, written in single quotes.
 */
package com.dravivo.connectionbus.retrieve.query.oql;

import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;

public class ValueString extends Value
{
    private final String value;

    public ValueString(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }

    @Override
    public IMetaPrimitive.PrimitiveType getPrimitiveType()
    {
        return IMetaPrimitive.PrimitiveType.String;
    }

    @Override
    public ValueString clone()
    {
        return (ValueString) super.clone();
    }

    /** Quoted, a quote inside written twice. */
    @Override
    protected String valueText()
    {
        // Doubling each quote keeps the literal closed, e.g. it's becomes 'it''s'; a null value
        // throws NullPointerException here.
        return "'" + value.replace("'", "''") + "'";
    }
}
