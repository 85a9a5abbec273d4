/*
 * Holds the target table and the column/value terms of an INSERT, and prints them as OQL. The
 * terms object is created once and kept for the query's whole life, so callers add to it through
 * addUpdateTerm or getInsertTerms.
 */
package com.dravivo.connectionbus.retrieve.query.oql;

import java.util.ArrayList;
import java.util.List;

/**
 * "INSERT INTO table (columns) VALUES (values)".
 */
public class InsertQuery
{
    private FromLocation location;
    private final InsertTerms insertTerms = new InsertTerms();

    public FromLocation getLocation()
    {
        return location;
    }

    public void setLocation(FromLocation location)
    {
        this.location = location;
    }

    public void setLocation(String table)
    {
        this.location = new FromLocation(table);
    }

    public InsertTerms getInsertTerms()
    {
        return insertTerms;
    }

    public void addUpdateTerm(UpdateTerm term)
    {
        insertTerms.addTerm(term);
    }

    @Override
    public String toString()
    {
        // Columns and values are taken from the same terms in one pass, so the nth column lines up
        // with the nth value; for example, terms a=1 and b=2 print "(a, b) VALUES (1, 2)".
        List<Object> columns = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (UpdateTerm term : insertTerms)
        {
            columns.add(term.getColumn());
            values.add(term.getValue());
        }
        return "INSERT INTO " + location + " (" + OqlText.join(columns, ", ") + ") VALUES (" + OqlText.join(values, ", ") + ")";
    }
}
