package com.dravivo;

import com.dravivo.connectionbus.retrieve.query.oql.SelectQuery;

/**
 * An array of SelectQuery objects.
 */
public class SelectQueryArray extends RequestDataImpl {

  // Queries
  SelectQuery[] queries;

  /**
   * Creates a new SelectQueryArray holding the given queries.
   */
  public SelectQueryArray(SelectQuery... initialQueries) {
    // The varargs array is kept as passed, so an explicitly passed array stays shared with the
    // caller.
    this.queries = initialQueries;
  }

  public SelectQuery[] getQueries() {
    return queries;
  }
}
