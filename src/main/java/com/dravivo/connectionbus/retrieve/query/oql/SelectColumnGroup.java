/*
 * Groups select columns and is itself a SelectColumn, so groups can nest; an optional operator and
 * alias apply to the whole group. The columns list grows through add, is walked by toString, clone
 * and getSecurityColumnNames, and is exposed live through getColumns and iterator. Equality covers
 * alias, column list and operator together.
 */
package com.dravivo.connectionbus.retrieve.query.oql;

import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SelectColumnGroup implements SelectColumn, Cloneable, Iterable<SelectColumn>
{
    private String alias;
    private List<SelectColumn> columns;
    private SelectColumn.OperatorType operatorType;

    public SelectColumnGroup()
    {
        this.columns = new ArrayList<>();
    }

    @Override
    public String getAlias()
    {
        return alias;
    }

	/**
	 * Returns the alias as is, which is null until setAlias is called, so SelectColumns.contains
	 * never matches an unaliased group.
	 */
	@Override
    public String getUniqueName() 
    {
    	return this.getAlias();
	}

    @Override
    public SelectColumnGroup setAlias(String alias)
    {
        this.alias = alias;
        return this;
    }

    public SelectColumnGroup add(SelectColumn selectColumn)
    {
        this.columns.add(selectColumn);
        return this;
    }

    /**
     * Returns the backing list itself, so changes made through it alter this group and its
     * equality.
     */
    public List<SelectColumn> getColumns()
    {
        return columns;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((alias == null) ? 0 : alias.hashCode());
        result = prime * result + ((columns == null) ? 0 : columns.hashCode());
        result = prime * result + ((operatorType == null) ? 0 : operatorType.hashCode());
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

        SelectColumnGroup other = (SelectColumnGroup)obj;
        if (alias == null)
        {
            if (other.alias != null)
            {
                return false;
            }
        }
        else if (!alias.equals(other.alias))
        {
            return false;
        }

        if (columns == null)
        {
            if (other.columns != null)
            {
                return false;
            }
        }
        else if (!columns.equals(other.columns))
        {
            return false;
        }

        if (operatorType != other.operatorType)
        {
            return false;
        }

        return true;
    }

    /**
     * Renders the operator and a space, then the columns space-separated inside parentheses, then
     * AS and the alias when it is not null; MULTIPLICATION over columns a and b with alias x gives
     * * (a b) AS x. An empty alias still adds AS.
     */
    @Override
    public String toString()
    {
        StringBuilder buf = new StringBuilder();

        if (operatorType != null)
        {
            buf.append(operatorType.toString());
            buf.append(' ');
        }
        buf.append('(');

        boolean first = true;
        for (SelectColumn column : columns)
        {
            if (!first)
            {
                buf.append(' ');
            }
            else
            {
                first = false;
            }

            buf.append(column);
        }

        buf.append(')');
        if (this.getAlias() != null)
        {
            buf.append(" AS ").append(this.getAlias());
        }

        return buf.toString();
    }

    /**
     * Deep copy: a new list receives a clone of each column, while alias and operator are carried
     * over as they are.
     */
    @Override
    public SelectColumnGroup clone()
    {
        SelectColumnGroup clone = new SelectColumnGroup();
        clone.alias = this.alias;
        clone.operatorType = this.operatorType;
        for (SelectColumn column : this.columns)
        {
            clone.columns.add(column.clone());
        }
        return clone;
    }

    @Override
    public SelectColumn.OperatorType getOperatorType()
    {
        return operatorType;
    }

    @Override
    public SelectColumnGroup setOperatorType(SelectColumn.OperatorType operatorType)
    {
        this.operatorType = operatorType;
        return this;
    }

    @Override
    public Iterator<SelectColumn> iterator()
    {
        return this.columns.iterator();
    }

    public int size()
    {
        return this.columns.size();
    }

    /**
     * Always null; a group carries no primitive type of its own.
     */
    @Override
    public IMetaPrimitive.PrimitiveType getPrimitiveType() 
    {
		return null;
	}

	/**
	 * Unions the members' sets into a new HashSet and returns null as soon as any member returns
	 * null; an empty group yields an empty set. For members returning {p} and {q} the result is
	 * {p, q}.
	 */
	@Override
	public Set<SelectColumnInfo> getSecurityColumnNames() 
	{
		final Set<SelectColumnInfo> result = new HashSet<>();
		if (this.columns != null) 
		{
			for (SelectColumn column : this.columns) 
			{
				final Set<SelectColumnInfo> infos = column.getSecurityColumnNames();
				if (infos == null)
				{
					return null;
				}
				result.addAll(infos);
			}
		}
		return result;
	}
}
