package com.dravivo.connectionbus.retrieve.query.oql;

import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;

import java.util.Set;

/**
 * A select query used as a column, a FROM element, an IN or EXISTS operand or an update value.
 */
public class SubQuery implements SelectColumn, FromClauseElement, Cloneable
{
    private SelectQuery query;
    private String alias;
    private SelectColumn.OperatorType operatorType;

    public SubQuery(SelectQuery query)
    {
        this.query = query;
    }

    public SelectQuery getQuery()
    {
        return query;
    }

    public void setQuery(SelectQuery query)
    {
        this.query = query;
    }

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
    public SubQuery setAlias(String alias)
    {
        this.alias = alias;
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
    public SubQuery setOperatorType(SelectColumn.OperatorType operatorType)
    {
        this.operatorType = operatorType;
        return this;
    }

    /**
     * The sub query is translated with its own security, so its values are open to all.
     */
    @Override
    public Set<SelectColumnInfo> getSecurityColumnNames()
    {
        return SelectColumn.EMPTY_SET;
    }

    @Override
    public SubQuery clone()
    {
        SubQuery clone = new SubQuery(query == null ? null : query.clone());
        clone.alias = alias;
        clone.operatorType = operatorType;
        return clone;
    }

    @Override
    public String toString()
    {
        return OqlText.operator(operatorType) + "(" + query + ")" + OqlText.alias(alias);
    }
}
