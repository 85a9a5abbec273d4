/*
 * Holds an ordered list of joins and prints them one after another, separated by spaces. It can be
 * iterated directly. clone copies each join, so the copy can be edited independently.
 */
package com.dravivo.connectionbus.retrieve.query.oql;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class JoinClause implements Iterable<JoinClauseElement>, Cloneable
{
    private final List<JoinClauseElement> elements = new ArrayList<>();

    public JoinClause addElements(JoinClauseElement... elements)
    {
        Collections.addAll(this.elements, elements);
        return this;
    }

    /**
     * The live list, in join order.
     */
    public List<JoinClauseElement> getElements()
    {
        return elements;
    }

    public int size()
    {
        return elements.size();
    }

    @Override
    public Iterator<JoinClauseElement> iterator()
    {
        // The iterator runs over the live list, so calling its remove changes this clause.
        return elements.iterator();
    }

    @Override
    public JoinClause clone()
    {
        JoinClause clone = new JoinClause();
        for (JoinClauseElement element : elements)
        {
            clone.elements.add(element.clone());
        }
        return clone;
    }

    @Override
    public String toString()
    {
        // For example, two joins print "INNER JOIN ... LEFT OUTER JOIN ..."; an empty clause
        // prints nothing.
        return OqlText.join(elements, " ");
    }
}
