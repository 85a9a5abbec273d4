/*
 * A long constant of type Long, written by Long.toString in decimal, with a leading minus for
 * negatives, e.g. -12.
 */
package com.dravivo.connectionbus.retrieve.query.oql;

import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;

public class ValueInt extends Value
{
    private long value;

    public ValueInt(long value)
    {
        this.value = value;
    }

    public long getValue()
    {
        return value;
    }

    /**
     * Changes the value in place and returns this; a clone made earlier keeps its own value.
     */
    public ValueInt setValue(long value)
    {
        this.value = value;
        return this;
    }

    @Override
    public IMetaPrimitive.PrimitiveType getPrimitiveType()
    {
        return IMetaPrimitive.PrimitiveType.Long;
    }

    @Override
    public ValueInt clone()
    {
        return (ValueInt) super.clone();
    }

    @Override
    protected String valueText()
    {
        return Long.toString(value);
    }
}
