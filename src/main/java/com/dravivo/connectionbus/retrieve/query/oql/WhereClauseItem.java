package com.dravivo.connectionbus.retrieve.query.oql;

/**
 * A condition: a WhereClause (AND/OR of items), a WhereTerm or a boolean value.
 */
public interface WhereClauseItem
{
    /** True when the condition is negated (NOT). */
    boolean mustDeny();

    WhereClauseItem clone();
}
