/*
 * Pairs a select column with a sort direction and prints the pair as OQL.
 */
package com.dravivo.connectionbus.retrieve.query.oql;

/**
 * One ORDER BY column and its direction (ascending unless set).
 */
public class OrderByTerm implements Cloneable
{
    public static enum OrderByType
    {
        ASCENDING,
        DESCENDING
    }

    private SelectColumn field;
    private OrderByType direction = OrderByType.ASCENDING;

    public OrderByTerm(SelectColumn field)
    {
        this.field = field;
    }

    public SelectColumn getField()
    {
        return field;
    }

    public void setField(SelectColumn field)
    {
        this.field = field;
    }

    public OrderByType getDirection()
    {
        return direction;
    }

    public OrderByTerm setDirection(OrderByType direction)
    {
        this.direction = direction;
        return this;
    }

    @Override
    public OrderByTerm clone()
    {
        // Clones the column deeply and copies the direction through the setter, which returns the
        // new term.
        return new OrderByTerm(field.clone()).setDirection(direction);
    }

    @Override
    public String toString()
    {
        // The direction is always printed, so a default term over a column printing Name prints
        // "Name ASC".
        return field + (direction == OrderByType.DESCENDING ? " DESC" : " ASC");
    }
}
