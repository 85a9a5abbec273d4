package com.dravivo.connectionbus.retrieve.query.oql;

import com.dravivo.connectionbus.ConnectionBusRuntimeException;

import java.util.Set;

/**
 * A constant (or parameter) in a query. Every instance is its own: callers set operators and
 * aliases on values, so no instance is shared.
 */
public abstract class Value implements SelectColumn, Cloneable
{
    private String alias;
    private SelectColumn.OperatorType operatorType;

    /** The value as OQL writes it, e.g. 'text', 12, NULL. */
    protected abstract String valueText();

    @Override
    public String getAlias()
    {
        return alias;
    }

    @Override
    public String getUniqueName()
    {
        return alias;
    }

    @Override
    public Value setAlias(String alias)
    {
        this.alias = alias;
        return this;
    }

    @Override
    public SelectColumn.OperatorType getOperatorType()
    {
        return operatorType;
    }

    @Override
    public Value setOperatorType(SelectColumn.OperatorType operatorType)
    {
        this.operatorType = operatorType;
        return this;
    }

    /**
     * A constant shows nothing of any object, so it is open to all.
     */
    @Override
    public Set<SelectColumnInfo> getSecurityColumnNames()
    {
        return SelectColumn.EMPTY_SET;
    }

    @Override
    public Value clone()
    {
        try
        {
            return (Value) super.clone();
        }
        catch (CloneNotSupportedException exception)
        {
            throw new ConnectionBusRuntimeException(exception);
        }
    }

    @Override
    public String toString()
    {
        return OqlText.operator(operatorType) + valueText() + OqlText.alias(alias);
    }
}
