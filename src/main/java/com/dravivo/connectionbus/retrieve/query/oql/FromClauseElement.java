package com.dravivo.connectionbus.retrieve.query.oql;

/**
 * An element of a FROM clause: an entity or path (FromLocation) or a sub query.
 */
public interface FromClauseElement
{
    String getUniqueName();

    FromClauseElement clone();
}
