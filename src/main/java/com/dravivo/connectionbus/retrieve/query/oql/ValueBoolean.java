/*
 * A boolean constant that serves both as a value of type Boolean, written TRUE or FALSE, and as a
 * condition inside a where clause.
 */
package com.dravivo.connectionbus.retrieve.query.oql;

import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;

/**
 * TRUE or FALSE, as a value and as a condition that always or never holds.
 */
public class ValueBoolean extends Value implements WhereClauseItem
{
    /**
     * Final, so a clone always holds the same truth value as its source, while alias and operator
     * still belong to each instance.
     */
    private final boolean value;

    public ValueBoolean(boolean value)
    {
        this.value = value;
    }

    /** A new instance on every call. */
    public static ValueBoolean getInstance(boolean value)
    {
        return new ValueBoolean(value);
    }

    /**
     * Like getInstance, this returns a new object on each call, so callers may set an alias or
     * operator on it.
     */
    public static ValueBoolean getInstanceTrue()
    {
        return new ValueBoolean(true);
    }

    public static ValueBoolean getInstanceFalse()
    {
        return new ValueBoolean(false);
    }

    public boolean getValue()
    {
        return value;
    }

    @Override
    public boolean mustDeny()
    {
        // There is no deny flag here, so a false condition is written as FALSE itself.
        return false;
    }

    @Override
    public IMetaPrimitive.PrimitiveType getPrimitiveType()
    {
        return IMetaPrimitive.PrimitiveType.Boolean;
    }

    @Override
    public ValueBoolean clone()
    {
        return (ValueBoolean) super.clone();
    }

    @Override
    protected String valueText()
    {
        return value ? "TRUE" : "FALSE";
    }
}
