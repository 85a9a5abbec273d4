/*
 * Keeps an ordered list of OrderByTerm entries built up through chained addTerm calls, with index
 * access, iteration and a comma-separated rendering. Equality and hashing follow the list, so both
 * order and each term's own equals matter; clone copies every term.
 */
package com.dravivo.connectionbus.retrieve.query.oql;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.iterators.EmptyIterator;

public class OrderByTerms implements Cloneable, Iterable<OrderByTerm>
{
    private List<OrderByTerm> terms;

    public OrderByTerms()
    {
        this.terms = new ArrayList<>();
    }

    public OrderByTerms addTerm(SelectorLocation selectorLocation)
    {
        return this.addTerm(new OrderByTerm(selectorLocation));
    }

    public OrderByTerms addTerm(OrderByTerm term)
    {
        this.terms.add(term);
        return this;
    }

    public OrderByTerm get(int idx)
    {
        return this.terms.get(idx);
    }

    public int size()
    {
        return this.terms.size();
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((terms == null) ? 0 : terms.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }

        OrderByTerms other = (OrderByTerms)obj;
        if (terms == null)
        {
            if (other.terms != null)
            {
                return false;
            }
        }
        else if (!terms.equals(other.terms))
        {
            return false;
        }

        return true;
    }

    /**
     * Joins terms with a comma and a space and adds nothing around them, so an empty list gives
     * the empty string and terms a, b, c render as a, b, c.
     */
    @Override
    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        boolean first = true;
        for (OrderByTerm term : this)
        {
            if (!first)
            {
                buf.append(", ");
            }
            else
            {
                first = false;
            }

            buf.append(term);
        }
        return buf.toString();
    }

	/**
	 * Builds a fresh list and clones each term into it, so edits to the copy's terms do not reach
	 * this instance.
	 */
	@Override
	public OrderByTerms clone() 
	{
		OrderByTerms obtNew = new OrderByTerms();
		for (OrderByTerm obt : this.terms) 
		{
			obtNew.terms.add(obt.clone());
		}
		return obtNew;
	}

    /**
     * Returns the list's own iterator, so its remove changes this instance.
     */
    @Override
    public Iterator<OrderByTerm> iterator()
    {
        return terms != null ? terms.iterator() : EmptyIterator.<OrderByTerm>emptyIterator();
    }
}
