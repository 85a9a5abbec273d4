/*
 * Holds an UPDATE statement as its target location, an ordered set of column assignments and an
 * optional condition, and writes it as OQL text through toString. Terms go one at a time through
 * addTerm or addUpdateTerm into the UpdateTerms object created with the query.
 */
package com.dravivo.connectionbus.retrieve.query.oql;

/**
 * "UPDATE table SET column = value, ... [WHERE ...]".
 */
public class UpdateQuery
{
    /**
     * Final, so the target never changes after construction; the String constructor wraps a table
     * name in a FromLocation.
     */
    private final FromLocation location;
    private UpdateTerms updateTerms = new UpdateTerms();
    private WhereClause whereClause;

    public UpdateQuery(FromLocation location)
    {
        this.location = location;
    }

    public UpdateQuery(String table)
    {
        this(new FromLocation(table));
    }

    public FromLocation getLocation()
    {
        return location;
    }

    public UpdateTerms getUpdateTerms()
    {
        return updateTerms;
    }

    public void setUpdateTerms(UpdateTerms updateTerms)
    {
        this.updateTerms = updateTerms;
    }

    public void addUpdateTerm(UpdateTerm term)
    {
        updateTerms.addTerm(term);
    }

    public void addTerm(String column, SelectColumn value)
    {
        addUpdateTerm(new UpdateTerm(new SelectorLocation(column), value));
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
        // A null clause and a clause with no items both drop the WHERE part, giving e.g. "UPDATE T
        // SET a = 1".
        String where = (whereClause == null || whereClause.getItems().isEmpty()) ? "" : " WHERE " + whereClause;
        return "UPDATE " + location + " SET " + updateTerms + where;
    }
}
