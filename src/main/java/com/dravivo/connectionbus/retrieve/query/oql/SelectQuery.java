package com.dravivo.connectionbus.retrieve.query.oql;

import com.dravivo.ParameterMap;
import com.dravivo.connectionbus.ConnectionBusRuntimeException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A select query, or a union of select queries (then the parts are in getSelectQueries and this
 * query holds only the order, limit and offset of the whole). toString gives its OQL text.
 */
public class SelectQuery implements Cloneable
{
    private SelectColumns selectColumns;
    private FromClause from;
    private JoinClause join;
    private WhereClause where;
    private SelectColumns groupColumns;
    private WhereClause having;
    private OrderByTerms orderByTerms;
    private long limit;
    private long offset;
    private String name;
    private boolean distinct;
    private boolean union;
    private boolean unionAll;
    private List<SelectQuery> selectQueries;
    private WhereTerm dependentWhereTerm;
    private ParameterMap preDefinedParameterValues;
    private int executionTimeout;

    public SelectColumns getSelectColumns()
    {
        return selectColumns;
    }

    public void setSelectColumns(SelectColumns selectColumns)
    {
        this.selectColumns = selectColumns;
    }

    public FromClause getFrom()
    {
        return from;
    }

    public void setFrom(FromClause from)
    {
        this.from = from;
    }

    /** Adds the table or entity to the FROM clause. */
    public void addFrom(String tableName)
    {
        if (from == null)
        {
            from = new FromClause();
        }
        from.addElements(new FromLocation(tableName));
    }

    public JoinClause getJoin()
    {
        return join;
    }

    public void setJoin(JoinClause join)
    {
        this.join = join;
    }

    public WhereClause getWhere()
    {
        return where;
    }

    public void setWhere(WhereClause where)
    {
        this.where = where;
    }

    public SelectColumns getGroupColumns()
    {
        return groupColumns;
    }

    public void setGroupColumns(SelectColumns groupColumns)
    {
        this.groupColumns = groupColumns;
    }

    public WhereClause getHaving()
    {
        return having;
    }

    public void setHaving(WhereClause having)
    {
        this.having = having;
    }

    /** Null when the query has no ORDER BY. */
    public OrderByTerms getOrderByTerms()
    {
        return orderByTerms;
    }

    public void setOrderByTerms(OrderByTerms orderByTerms)
    {
        this.orderByTerms = orderByTerms;
    }

    /** 0 means no limit. */
    public long getLimit()
    {
        return limit;
    }

    public void setLimit(long limit)
    {
        this.limit = limit;
    }

    public long getOffset()
    {
        return offset;
    }

    public void setOffset(long offset)
    {
        this.offset = offset;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public boolean isDistinct()
    {
        return distinct;
    }

    public void setDistinct(boolean distinct)
    {
        this.distinct = distinct;
    }

    public boolean isUnion()
    {
        return union;
    }

    public void setUnion(boolean union)
    {
        this.union = union;
    }

    /** For a part of a union: it is joined to the parts before it by UNION ALL. */
    public boolean isUnionAll()
    {
        return unionAll;
    }

    public void setUnionAll(boolean unionAll)
    {
        this.unionAll = unionAll;
    }

    /** The parts of a union, null for a plain query. */
    public List<SelectQuery> getSelectQueries()
    {
        return selectQueries;
    }

    /** Adds a part and makes this query a union. */
    public void addSelectQuery(SelectQuery selectQuery)
    {
        if (selectQueries == null)
        {
            selectQueries = new ArrayList<>();
        }
        selectQueries.add(selectQuery);
        union = true;
    }

    /** The "id IN (...)" term that restricts a dependent query to the ids of its parent rows. */
    public WhereTerm getDependentWhereTerm()
    {
        return dependentWhereTerm;
    }

    public void setDependentWhereTerm(WhereTerm dependentWhereTerm)
    {
        this.dependentWhereTerm = dependentWhereTerm;
    }

    /**
     * Creates the dependent where term "idColumn IN (...)" for the caller to add to the where
     * clause; setDependentIDValues fills it.
     */
    public WhereClauseItem createDependentWhereTerm(SelectorLocation idColumn)
    {
        dependentWhereTerm = new WhereTerm(WhereTerm.WhereTermOperatorType.IN, idColumn, new ValueSequence());
        return dependentWhereTerm;
    }

    /**
     * Sets the ids of the dependent where term. A union gives each part one id, in order.
     */
    public SelectQuery setDependentIDValues(Collection<Long> ids)
    {
        if (selectQueries != null)
        {
            Iterator<Long> id = ids.iterator();
            for (SelectQuery part : selectQueries)
            {
                if (id.hasNext())
                {
                    part.setDependentIDValues(Collections.singletonList(id.next()));
                }
            }
        }
        else if (dependentWhereTerm != null)
        {
            ValueSequence values = new ValueSequence(ids.size());
            for (Long id : ids)
            {
                values.addValue(new ValueInt(id));
            }
            dependentWhereTerm.setRightElementField(values);
        }
        return this;
    }

    public ParameterMap getPreDefinedParameterValues()
    {
        return preDefinedParameterValues;
    }

    public void setPreDefinedParameterValues(ParameterMap preDefinedParameterValues)
    {
        this.preDefinedParameterValues = preDefinedParameterValues;
    }

    /** In seconds, 0 for none. */
    public int getExecutionTimeout()
    {
        return executionTimeout;
    }

    public void setExecutionTimeout(int executionTimeout)
    {
        this.executionTimeout = executionTimeout;
    }

    /**
     * A deep copy. The copy's dependent where term is the copy of this one's inside its where
     * clause, so setDependentIDValues on the copy leaves this query as it is.
     */
    @Override
    public SelectQuery clone()
    {
        SelectQuery clone;
        try
        {
            clone = (SelectQuery) super.clone();
        }
        catch (CloneNotSupportedException exception)
        {
            throw new ConnectionBusRuntimeException(exception);
        }
        if (selectColumns != null)
            clone.selectColumns = selectColumns.clone();
        if (from != null)
            clone.from = from.clone();
        if (join != null)
            clone.join = join.clone();
        if (where != null)
            clone.where = where.clone();
        if (groupColumns != null)
            clone.groupColumns = groupColumns.clone();
        if (having != null)
            clone.having = having.clone();
        if (orderByTerms != null)
            clone.orderByTerms = orderByTerms.clone();
        if (selectQueries != null)
        {
            clone.selectQueries = new ArrayList<>(selectQueries.size());
            for (SelectQuery part : selectQueries)
                clone.selectQueries.add(part.clone());
        }
        if (dependentWhereTerm != null)
        {
            WhereClauseItem copy = where == null ? null : findCopy(where, clone.where);
            clone.dependentWhereTerm = copy != null ? (WhereTerm) copy : dependentWhereTerm.clone();
        }
        return clone;
    }

    /** The item of the copied tree that stands where the dependent where term stands in the original. */
    private WhereClauseItem findCopy(WhereClauseItem original, WhereClauseItem copy)
    {
        if (original == dependentWhereTerm)
            return copy;
        if (original instanceof WhereClause)
        {
            List<WhereClauseItem> items = ((WhereClause) original).getItems();
            List<WhereClauseItem> copies = ((WhereClause) copy).getItems();
            for (int i = 0; i < items.size(); i++)
            {
                WhereClauseItem found = findCopy(items.get(i), copies.get(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Override
    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        if (selectQueries != null)
        {
            for (SelectQuery part : selectQueries)
            {
                if (buf.length() > 0)
                    buf.append(part.isUnionAll() ? " UNION ALL " : " UNION ");
                boolean enclose = part.orderByTerms != null || part.limit > 0 || part.offset > 0;
                buf.append(enclose ? "(" + part + ")" : part.toString());
            }
        }
        else
        {
            buf.append("SELECT ");
            if (distinct || (selectColumns != null && selectColumns.isDistinct()))
                buf.append("DISTINCT ");
            buf.append(selectColumns).append(" FROM ").append(from);
            if (join != null && join.size() > 0)
                buf.append(' ').append(join);
            if (where != null && !where.getItems().isEmpty())
                buf.append(" WHERE ").append(where);
            if (groupColumns != null && groupColumns.size() > 0)
                buf.append(" GROUP BY ").append(groupColumns);
            if (having != null && !having.getItems().isEmpty())
                buf.append(" HAVING ").append(having);
        }
        if (orderByTerms != null && orderByTerms.size() > 0)
            buf.append(" ORDER BY ").append(orderByTerms);
        if (limit > 0)
            buf.append(" LIMIT ").append(limit);
        if (offset > 0)
            buf.append(" OFFSET ").append(offset);
        return buf.toString();
    }
}
