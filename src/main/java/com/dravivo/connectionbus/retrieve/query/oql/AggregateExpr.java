/*
 * Models one aggregate call in a select list and prints it back as OQL text. The function and the
 * aggregated column are set at construction. Distinct, alias and operator are set through setters
 * that return this, so calls can be chained. The result type and the security columns are derived
 * from the function and the inner column. clone copies the inner column deeply and the other
 * fields as they stand.
 */
package com.dravivo.connectionbus.retrieve.query.oql;

import com.dravivo.languages.expressions.AggregateFunction;
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;

import java.util.Locale;
import java.util.Set;

/**
 * "COUNT(DISTINCT expr)", "SUM(expr)" and the like.
 */
public class AggregateExpr implements SelectColumn, Cloneable
{
    private final AggregateFunction aggregateFunction;
    private SelectColumn expr;
    private boolean distinctAggregate;
    private String alias;
    private SelectColumn.OperatorType operatorType;
    private Set<SelectColumnInfo> securityColumnNames;

    public AggregateExpr(AggregateFunction aggregateFunction, SelectColumn expr)
    {
        this.aggregateFunction = aggregateFunction;
        this.expr = expr;
    }

    public AggregateFunction getAggregateFunction()
    {
        return aggregateFunction;
    }

    public SelectColumn getExpr()
    {
        return expr;
    }

    public boolean isDistinctAggregate()
    {
        return distinctAggregate;
    }

    public AggregateExpr setDistinctAggregate(boolean distinctAggregate)
    {
        this.distinctAggregate = distinctAggregate;
        return this;
    }

    @Override
    public String getAlias()
    {
        return alias;
    }

    @Override
    public String getUniqueName()
    {
        // The alias doubles as the unique name, so an unaliased aggregate has a null unique name.
        return alias;
    }

    @Override
    public AggregateExpr setAlias(String alias)
    {
        this.alias = alias;
        return this;
    }

    /**
     * COUNT is a Long; MIN and MAX have the type of their column; the others are read as the
     * database returns them (null).
     */
    @Override
    public IMetaPrimitive.PrimitiveType getPrimitiveType()
    {
        switch (aggregateFunction)
        {
            case COUNT:
                return IMetaPrimitive.PrimitiveType.Long;
            case MIN:
            case MAX:
                // MIN and MAX return one of the column's own values, so the column's type applies;
                // for example, MAX over a Long column is Long.
                return expr.getPrimitiveType();
            default:
                return null;
        }
    }

    @Override
    public SelectColumn.OperatorType getOperatorType()
    {
        return operatorType;
    }

    @Override
    public AggregateExpr setOperatorType(SelectColumn.OperatorType operatorType)
    {
        this.operatorType = operatorType;
        return this;
    }

    /**
     * Those of the aggregated column until setAccessToAll.
     */
    @Override
    public Set<SelectColumnInfo> getSecurityColumnNames()
    {
        return securityColumnNames != null ? securityColumnNames : expr.getSecurityColumnNames();
    }

    public AggregateExpr setAccessToAll()
    {
        // An empty, non-null set takes precedence over the column's set in getSecurityColumnNames,
        // so this aggregate then reports no security columns at all.
        this.securityColumnNames = SelectColumn.EMPTY_SET;
        return this;
    }

    @Override
    public AggregateExpr clone()
    {
        AggregateExpr clone = new AggregateExpr(aggregateFunction, expr.clone());
        clone.distinctAggregate = distinctAggregate;
        clone.alias = alias;
        clone.operatorType = operatorType;
        // The security set is shared by reference with the original, not copied.
        clone.securityColumnNames = securityColumnNames;
        return clone;
    }

    @Override
    public String toString()
    {
        // For example, COUNT with distinct set and alias n, over a column printing Name, prints
        // "COUNT(DISTINCT Name) AS n"; an operator adds its text and a space in front.
        return OqlText.operator(operatorType) + aggregateFunction.name().toUpperCase(Locale.ENGLISH) + "("
                + (distinctAggregate ? "DISTINCT " : "") + expr + ")" + OqlText.alias(alias);
    }
}
