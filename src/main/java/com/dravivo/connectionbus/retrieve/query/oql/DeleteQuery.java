/*
 * Holds the target table and the optional filter of a DELETE, and prints them as OQL.
 */
package com.dravivo.connectionbus.retrieve.query.oql;

/**
 * "DELETE FROM table [WHERE ...]".
 */
public class DeleteQuery
{
    private FromLocation location;
    private WhereClause whereClause;

    public FromLocation getLocation()
    {
        return location;
    }

    public void setLocation(FromLocation location)
    {
        this.location = location;
    }

    public WhereClause getWhereClause()
    {
        return whereClause;
    }

    public void setWhereClause(WhereClause whereClause)
    {
        this.whereClause = whereClause;
    }

    @Override
    public String toString()
    {
        // A null or empty where clause prints no WHERE at all, so the printed statement has no
        // filter.
        String where = (whereClause == null || whereClause.getItems().isEmpty()) ? "" : " WHERE " + whereClause;
        return "DELETE FROM " + location + where;
    }
}
