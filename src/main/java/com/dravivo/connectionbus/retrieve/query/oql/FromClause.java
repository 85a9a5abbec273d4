/*
 * Holds the comma-separated elements of a FROM clause in insertion order, and prints them as OQL.
 */
package com.dravivo.connectionbus.retrieve.query.oql;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FromClause implements Cloneable
{
    private final List<FromClauseElement> elements = new ArrayList<>();

    public FromClause(FromClauseElement... elements)
    {
        addElements(elements);
    }

    public FromClause addElements(FromClauseElement... elements)
    {
        Collections.addAll(this.elements, elements);
        return this;
    }

    /**
     * The live list: callers replace elements in place.
     */
    public List<FromClauseElement> getElements()
    {
        return elements;
    }

    @Override
    public FromClause clone()
    {
        FromClause clone = new FromClause();
        for (FromClauseElement element : elements)
        {
            // Each element is cloned, so the copy can be rewritten without touching the original
            // query.
            clone.elements.add(element.clone());
        }
        return clone;
    }

    @Override
    public String toString()
    {
        // For example, two locations print "A, B"; an empty clause prints an empty string.
        return OqlText.join(elements, ", ");
    }
}
