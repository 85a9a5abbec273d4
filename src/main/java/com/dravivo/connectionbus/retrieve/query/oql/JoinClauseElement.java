package com.dravivo.connectionbus.retrieve.query.oql;

/**
 * One join: "INNER JOIN alias/Module.Assoc/Module.Other AS o" follows an association path,
 * "LEFT OUTER JOIN Module.Other AS o ON o.ID = a.Ref" joins on its where clause.
 */
public class JoinClauseElement implements Cloneable
{
    private final JoinOperator operator;
    private FromLocation fromLocation;
    private WhereClause whereClause;

    public JoinClauseElement(JoinOperator.JoinOperatorType type)
    {
        this(type, null, null);
    }

    public JoinClauseElement(JoinOperator.JoinOperatorType type, FromLocation fromLocation, WhereClause whereClause)
    {
        this.operator = new JoinOperator(type);
        this.fromLocation = fromLocation;
        this.whereClause = whereClause;
    }

    public JoinOperator getOperator()
    {
        return operator;
    }

    public FromLocation getFromLocation()
    {
        return fromLocation;
    }

    public JoinClauseElement setFromLocation(FromLocation fromLocation)
    {
        this.fromLocation = fromLocation;
        return this;
    }

    /**
     * The ON condition; null for a join along a path.
     */
    public WhereClause getWhereClause()
    {
        return whereClause;
    }

    public JoinClauseElement setWhereClause(WhereClause whereClause)
    {
        this.whereClause = whereClause;
        return this;
    }

    @Override
    public JoinClauseElement clone()
    {
        return new JoinClauseElement(operator.getType(), fromLocation == null ? null : fromLocation.clone(),
                whereClause == null ? null : whereClause.clone());
    }

    @Override
    public String toString()
    {
        String on = (whereClause == null || whereClause.getItems().isEmpty()) ? "" : " ON " + whereClause;
        return operator + " " + fromLocation + on;
    }
}
