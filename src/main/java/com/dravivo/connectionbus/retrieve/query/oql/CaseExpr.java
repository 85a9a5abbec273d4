/*
 * Builds a CASE expression piece by piece and prints it as OQL. addWhen appends a WHEN and its
 * THEN to two parallel lists in one call, which keeps them the same length. toString walks both
 * lists by index, so lists changed through the getters must stay aligned. The result type is left
 * unknown, and the security columns are the union over every part that is a select column.
 */
package com.dravivo.connectionbus.retrieve.query.oql;

import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * "CASE [switch] WHEN w THEN t ... [ELSE e] END". Without a switch expression each WHEN is a
 * condition (WhereClauseItem); with one it is a value compared to it. THEN and ELSE are values.
 */
public class CaseExpr implements SelectColumn, Cloneable
{
    private SelectColumn switchExpr;
    private List<Object> whens = new ArrayList<>();
    private List<Object> thens = new ArrayList<>();
    private Object elseExpr;
    private String alias;
    private SelectColumn.OperatorType operatorType;

    public SelectColumn getSwitchExpr()
    {
        return switchExpr;
    }

    public CaseExpr setSwitchExpr(SelectColumn switchExpr)
    {
        this.switchExpr = switchExpr;
        return this;
    }

    public CaseExpr addWhen(Object when, Object then)
    {
        whens.add(when);
        thens.add(then);
        return this;
    }

    public List<Object> getWhens()
    {
        return whens;
    }

    public List<Object> getThens()
    {
        return thens;
    }

    public Object getElseExpr()
    {
        return elseExpr;
    }

    public CaseExpr setElseExpr(Object elseExpr)
    {
        this.elseExpr = elseExpr;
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
        return alias;
    }

    @Override
    public CaseExpr setAlias(String alias)
    {
        this.alias = alias;
        return this;
    }

    @Override
    public IMetaPrimitive.PrimitiveType getPrimitiveType()
    {
        // The type is reported as unknown (null), whatever the branches hold.
        return null;
    }

    @Override
    public SelectColumn.OperatorType getOperatorType()
    {
        return operatorType;
    }

    @Override
    public CaseExpr setOperatorType(SelectColumn.OperatorType operatorType)
    {
        this.operatorType = operatorType;
        return this;
    }

    @Override
    public Set<SelectColumnInfo> getSecurityColumnNames()
    {
        List<Object> parts = new ArrayList<>(whens);
        parts.addAll(thens);
        // Switch and else are added even when null; OqlText.security skips anything that is not a
        // SelectColumn, null included, so they count only when set.
        parts.add(switchExpr);
        parts.add(elseExpr);
        // A single part with a null security set makes the whole result null.
        return OqlText.security(parts);
    }

    @Override
    public CaseExpr clone()
    {
        try
        {
            // super.clone copies the fields shallowly. The two lists get fresh copies, so adding a
            // branch to the clone leaves the original unchanged, but the when, then, switch and
            // else objects themselves are shared.
            CaseExpr clone = (CaseExpr) super.clone();
            clone.whens = new ArrayList<>(whens);
            clone.thens = new ArrayList<>(thens);
            return clone;
        }
        catch (CloneNotSupportedException exception)
        {
            throw new IllegalStateException(exception);
        }
    }

    @Override
    public String toString()
    {
        StringBuilder buf = new StringBuilder(OqlText.operator(operatorType)).append("CASE");
        if (switchExpr != null)
        {
            buf.append(' ').append(switchExpr);
        }
        for (int i = 0; i < whens.size(); i++)
        {
            buf.append(" WHEN ").append(whens.get(i)).append(" THEN ").append(thens.get(i));
        }
        if (elseExpr != null)
        {
            buf.append(" ELSE ").append(elseExpr);
        }
        // For example, switch s, one branch 1 then a, else b and alias x print "CASE s WHEN 1 THEN
        // a ELSE b END AS x"; without a switch, CASE is followed directly by WHEN.
        return buf.append(" END").append(OqlText.alias(alias)).toString();
    }
}
