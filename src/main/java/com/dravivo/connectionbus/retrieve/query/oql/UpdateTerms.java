/*
 * An ordered list of UPDATE or INSERT terms, seeded with any terms passed to the constructor, that
 * iterates in insertion order and prints its terms separated by ", ".
 */
package com.dravivo.connectionbus.retrieve.query.oql;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class UpdateTerms implements Iterable<UpdateTerm>
{
    private final List<UpdateTerm> terms = new ArrayList<>();

    public UpdateTerms(UpdateTerm... terms)
    {
        Collections.addAll(this.terms, terms);
    }

    /**
     * Returns this so additions can be chained; a term added twice is kept twice.
     */
    public UpdateTerms addTerm(UpdateTerm term)
    {
        terms.add(term);
        return this;
    }

    public int size()
    {
        return terms.size();
    }

    @Override
    public Iterator<UpdateTerm> iterator()
    {
        return terms.iterator();
    }

    @Override
    public String toString()
    {
        return OqlText.join(terms, ", ");
    }
}
