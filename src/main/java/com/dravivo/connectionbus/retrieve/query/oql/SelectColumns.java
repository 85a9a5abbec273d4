/*
 * Holds the ordered select list of a query plus its DISTINCT flag, with varargs construction and
 * appends, index access, lookup by unique name and comma-separated rendering. clone copies each
 * column and the flag, while equals and hashCode look at the columns alone.
 */
package com.dravivo.connectionbus.retrieve.query.oql;

import com.dravivo.connectionbus.ConnectionBusRuntimeException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class SelectColumns implements Cloneable, Iterable<SelectColumn>
{
    private List<SelectColumn> columns;
    private boolean distinct;

    public SelectColumns()
    {
        this.columns = new ArrayList<>();
    }

    /**
     * Copies the array into a fresh list, so later changes to the array are not seen; a null array
     * throws NullPointerException.
     */
    public SelectColumns(SelectColumn... columnList)
    {
        List<SelectColumn> columns = new ArrayList<>(columnList.length);
        for (SelectColumn column : columnList)
        {
            columns.add(column);
        }
        this.columns = columns;
    }

    public SelectColumns addColumns(SelectColumn... columnList)
    {
        for (SelectColumn column : columnList)
        {
            this.columns.add(column);
        }
        return this;
    }

    public SelectColumn get(int idx)
    {
        return this.columns.get(idx);
    }

    /**
     * Compares unique names, not whole columns: a column whose getUniqueName is null or throws
     * ConnectionBusRuntimeException is never found. Only the argument's call is guarded, so an
     * exception from a listed column's getUniqueName propagates. A group aliased x matches a
     * listed column whose unique name is x.
     */
    public boolean contains(SelectColumn column)
    {
        String uniqueName;
        try
        {
            uniqueName = column.getUniqueName();
        }
        catch (ConnectionBusRuntimeException e)
        {
            uniqueName = null;
        }
        
        if (uniqueName == null)
        {
            return false;
        }

        for (SelectColumn col : columns)
        {
            if (uniqueName.equals(col.getUniqueName()))
            {
                return true;
            }
        }
        return false;
    }

    public int size()
    {
        return this.columns.size();
    }

    public final boolean isDistinct()
    {
        return distinct;
    }

    public final SelectColumns setDistinct(boolean distinct)
    {
        this.distinct = distinct;
        return this;
    }

    /**
     * The distinct flag is left out here and in equals, so two lists that differ only in DISTINCT
     * compare equal.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((columns == null) ? 0 : columns.hashCode());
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

        SelectColumns other = (SelectColumns)obj;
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

        return true;
    }

    @Override
    public String toString()
    {
        StringBuilder buf = new StringBuilder();

        boolean first = true;
        for (SelectColumn column : columns)
        {
            if (!first)
            {
                buf.append(", ");
            }
            else
            {
                first = false;
            }
            buf.append(column);
        }

        return buf.toString();
    }

	/**
	 * Clones every column so the copy can be changed on its own, and carries the distinct flag
	 * over.
	 */
	@Override
	public SelectColumns clone() 
	{
		SelectColumns columns = new SelectColumns();
		for (SelectColumn column : this.columns) 
		{
			columns.columns.add(column.clone());
		}
		columns.distinct = this.distinct;

		return columns;
	}

    @Override
    public Iterator<SelectColumn> iterator()
    {
        return columns.iterator();
    }

    /**
     * Backed by the live list, so set, add and remove through it change this select list.
     */
    public ListIterator<SelectColumn> listIterator()
    {
        return columns.listIterator();
    }
}
