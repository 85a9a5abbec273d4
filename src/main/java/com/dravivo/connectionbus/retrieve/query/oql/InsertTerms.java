package com.dravivo.connectionbus.retrieve.query.oql;

/**
 * The columns of an INSERT, with their values unless a select query gives them.
 */
public class InsertTerms extends UpdateTerms
{
}
