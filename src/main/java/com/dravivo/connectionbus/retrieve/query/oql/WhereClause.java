package com.dravivo.connectionbus.retrieve.query.oql;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The items joined by AND (the default) or OR, negated as a whole when deny is set.
 */
public class WhereClause implements WhereClauseItem, Cloneable
{
    public static enum WhereClauseOperatorType
    {
        AND,
        OR;

        /** "and" or "or" in any case. */
        public static WhereClauseOperatorType parse(String value)
        {
            return valueOf(value.toUpperCase(Locale.ENGLISH));
        }
    }

    private WhereClauseOperatorType whereClauseOperatorType;
    private final List<WhereClauseItem> items = new ArrayList<>();
    private boolean deny;

    public WhereClause()
    {
        this(WhereClauseOperatorType.AND);
    }

    public WhereClause(WhereClauseOperatorType whereClauseOperatorType)
    {
        this.whereClauseOperatorType = whereClauseOperatorType;
    }

    /**
     * A null item is left out.
     */
    public WhereClause addItem(WhereClauseItem item)
    {
        if (item != null)
        {
            items.add(item);
        }
        return this;
    }

    /**
     * The live list of items.
     */
    public List<WhereClauseItem> getItems()
    {
        return items;
    }

    public WhereClauseOperatorType getWhereClauseOperatorType()
    {
        return whereClauseOperatorType;
    }

    public WhereClause setWhereClauseOperatorType(WhereClauseOperatorType whereClauseOperatorType)
    {
        this.whereClauseOperatorType = whereClauseOperatorType;
        return this;
    }

    /**
     * The first item that is a term (nested clauses are not searched), or null.
     */
    public WhereTerm getFirstWhereTerm()
    {
        for (WhereClauseItem item : items)
        {
            if (item instanceof WhereTerm)
            {
                return (WhereTerm) item;
            }
        }
        return null;
    }

    public WhereClause setDeny(boolean deny)
    {
        this.deny = deny;
        return this;
    }

    @Override
    public boolean mustDeny()
    {
        return deny;
    }

    @Override
    public WhereClause clone()
    {
        WhereClause clone = new WhereClause(whereClauseOperatorType);
        clone.deny = deny;
        for (WhereClauseItem item : items)
        {
            clone.items.add(item.clone());
        }
        return clone;
    }

    /**
     * "a = 1 AND (b = 2 OR c = 3)"; a negated clause prints as "NOT (...)".
     */
    @Override
    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        for (WhereClauseItem item : items)
        {
            if (buf.length() > 0)
            {
                buf.append(' ').append(whereClauseOperatorType).append(' ');
            }
            boolean nested = item instanceof WhereClause && !item.mustDeny() && ((WhereClause) item).items.size() > 1;
            buf.append(nested ? "(" + item + ")" : item.toString());
        }
        return deny ? "NOT (" + buf + ")" : buf.toString();
    }
}
