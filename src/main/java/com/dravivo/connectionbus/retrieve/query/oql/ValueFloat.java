/*
 * A double constant of type Float, written in plain decimal notation.
 */
package com.dravivo.connectionbus.retrieve.query.oql;

import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;

import java.math.BigDecimal;

public class ValueFloat extends Value
{
    private double value;

    public ValueFloat(double value)
    {
        this.value = value;
    }

    public double getValue()
    {
        return value;
    }

    /**
     * Changes the value in place and returns this; a clone made earlier keeps the old value.
     */
    public ValueFloat setValue(double value)
    {
        this.value = value;
        return this;
    }

    @Override
    public IMetaPrimitive.PrimitiveType getPrimitiveType()
    {
        return IMetaPrimitive.PrimitiveType.Float;
    }

    @Override
    public ValueFloat clone()
    {
        return (ValueFloat) super.clone();
    }

    /** Plain decimal notation, e.g. 0.5 (no exponent). */
    @Override
    protected String valueText()
    {
        // valueOf goes through Double.toString, so 1.0E10 prints as 10000000000 and 2.0 stays 2.0;
        // NaN or an infinity makes it throw NumberFormatException.
        return BigDecimal.valueOf(value).toPlainString();
    }
}
