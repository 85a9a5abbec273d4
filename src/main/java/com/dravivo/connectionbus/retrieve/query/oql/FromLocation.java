package com.dravivo.connectionbus.retrieve.query.oql;

import com.dravivo.PathSplitter;

/**
 * An entity or a path ("Module.Entity", "alias/Module.Assoc/Module.Other") in a FROM or JOIN
 * clause. The name splits at every slash, so an unaliased location is named by its last entity.
 */
public class FromLocation extends Location implements FromClauseElement, Cloneable
{
    public FromLocation(String name)
    {
        this(name, null);
    }

    public FromLocation(String name, String alias)
    {
        super(name, alias, new PathSplitter());
    }

    @Override
    public FromLocation setAlias(String alias)
    {
        super.setAlias(alias);
        return this;
    }

    @Override
    public FromLocation clone()
    {
        return (FromLocation) super.clone();
    }
}
