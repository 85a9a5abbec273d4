package com.dravivo.connectionbus.retrieve.query.oql;

import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;

/**
 * A column or path in a query: "Name", "alias.Name", "Entity.*", "Module.Entity/Module.Assoc/Module.Other/Name".
 * The name splits at its last slash, else at its last dot, so "alias.Name" gives "alias" and "Name".
 */
public class SelectorLocation extends Location implements SelectColumn, Cloneable
{
    private SelectColumn.OperatorType operatorType;

    public SelectorLocation(String name)
    {
        super(name);
    }

    public SelectorLocation(String name, String alias)
    {
        super(name, alias);
    }

    @Override
    public SelectorLocation setAlias(String alias)
    {
        super.setAlias(alias);
        return this;
    }

    @Override
    public IMetaPrimitive.PrimitiveType getPrimitiveType()
    {
        return null;
    }

    @Override
    public SelectColumn.OperatorType getOperatorType()
    {
        return operatorType;
    }

    @Override
    public SelectorLocation setOperatorType(SelectColumn.OperatorType operatorType)
    {
        this.operatorType = operatorType;
        return this;
    }

    @Override
    public SelectorLocation clone()
    {
        return (SelectorLocation) super.clone();
    }

    @Override
    public String toString()
    {
        return OqlText.operator(operatorType) + super.toString();
    }
}
