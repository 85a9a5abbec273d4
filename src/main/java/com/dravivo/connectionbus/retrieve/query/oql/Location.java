/*
 * Holds a named path split into elements by a LocationSplitter, plus an optional alias and an
 * optional set of SelectColumnInfo security column names. The name is split on construction and
 * again by setName, and size, get, the first and last accessors and iteration all read that
 * elements array. equals and hashCode rest on name and alias alone, while getUniqueName prefers a
 * non-empty alias over the last element.
 */
package com.dravivo.connectionbus.retrieve.query.oql;

import com.dravivo.connectionbus.ConnectionBusRuntimeException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.collections4.iterators.ObjectArrayIterator;

public abstract class Location implements Iterable<String>
{
    protected String name;
    protected String alias;
    protected String[] elements;

    /**
     * Null until a setter runs; setAccessToAll stores the shared unmodifiable
     * SelectColumn.EMPTY_SET, so adding to the returned set then throws
     * UnsupportedOperationException.
     */
    private Set<SelectColumnInfo> securityColumnNames;

    private final LocationSplitter locationSplitter;

    public Location (String name, String alias, LocationSplitter locationSplitter)
    {
        this.name = name;
        this.locationSplitter = locationSplitter;
        this.elements = locationSplitter.split(name);
        this.alias = alias;
    }

    public Location (String name, LocationSplitter locationSplitter)
    {
        this(name, null, locationSplitter);
    }

    public Location (String name, String alias)
    {
        this(name, alias, new LocationSplitter());
    }

    public Location (String name)
    {
        this(name, (String)null);
    }

    /**
     * Re-splits the current name with the given splitter but keeps the stored one, so a later
     * setName splits with the splitter from construction.
     */
    public Location setLocationSplitter(LocationSplitter splitter)
    {
        this.elements = splitter.split(this.name);
        return this;
    }

    public Location setName(String name)
    {
        this.name = name;
        this.elements = locationSplitter.split(name);
        return this;
    }

    public String getName()
    {
        return this.name;
    }

    public Location setAlias(String alias)
    {
        this.alias = alias;
        return this;
    }

    public String getAlias()
    {
        return this.alias;
    }

    public int size()
    {
        return this.elements.length;
    }

    public String get(int index)
    {
        return this.elements[index];
    }

    public String[] getElements()
    {
        return this.elements;
    }

    public String getFirstElement()
    {
        return this.elements[0];
    }

    /**
     * Throws ArrayIndexOutOfBoundsException if the split gave no elements.
     */
    public String getLastElement()
    {
        return this.elements[this.elements.length - 1];
    }

    /**
     * Ignores elements and security columns, matching equals, so locations with equal name and
     * alias are equal however they were split.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.alias == null) ? 0 : this.alias.hashCode());
        result = prime * result + ((this.name == null) ? 0 : this.name.hashCode());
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

        Location other = (Location)obj;
        if (this.alias == null)
        {
            if (other.alias != null)
            {
                return false;
            }
        }
        else if (!this.alias.equals(other.alias))
        {
            return false;
        }

        if (this.name == null)
        {
            if (other.name != null)
            {
                return false;
            }
        }
        else if (!this.name.equals(other.name))
        {
            return false;
        }

        return true;
    }

    @Override
    public String toString()
    {
        String buf = this.getName();
        if (this.getAlias() != null && !this.getAlias().equals(""))
        {
            buf += " AS " + this.getAlias();
        }
        return buf;
    }

    /**
     * With no alias and elements [x, y] the result is y; an empty alias is treated like no alias.
     */
    public String getUniqueName()
    {
        if (this.alias != null && !this.alias.isEmpty())
        {
            return this.alias;
        }

        return this.getLastElement();
    }

    @Override
    public Iterator<String> iterator()
    {
        return new ObjectArrayIterator<>(this.elements);
    }

    public Set<SelectColumnInfo> getSecurityColumnNames()
    {
        return securityColumnNames;
    }

    /**
     * A null array leaves the current set as it is; otherwise the set is replaced, and since
     * SelectColumnInfo keeps Object equality only a repeated instance collapses.
     */
    public Location setSecurityColumnNames(SelectColumnInfo... securityColumnNames)
    {
        if (securityColumnNames != null)
        {
            this.securityColumnNames = new HashSet<>(securityColumnNames.length);
            for (SelectColumnInfo selectColumnInfo : securityColumnNames)
            {
                this.securityColumnNames.add(selectColumnInfo);
            }
        }
        return this;
    }

    /**
     * Keeps the caller's set itself, so later changes to it show here.
     */
    public Location setSecurityColumnNames(Set<SelectColumnInfo> securityColumnNames)
    {
        this.securityColumnNames = securityColumnNames;
        return this;
    }

    public Location setAccessToAll()
    {
        this.securityColumnNames = SelectColumn.EMPTY_SET;
        return this;
    }

    /**
     * Object.clone copies shallowly, so the copy shares the elements array and security set;
     * CloneNotSupportedException is rethrown as ConnectionBusRuntimeException.
     */
    @Override
    public Location clone()
    {
        try
        {
            return (Location)super.clone();
        }
        catch (CloneNotSupportedException exception)
        {
            throw new ConnectionBusRuntimeException(exception);
        }
    }
}
