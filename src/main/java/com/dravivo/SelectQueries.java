/*
 * Holds a group of select queries and returns the array it was given.
 */
package com.dravivo;

import com.dravivo.connectionbus.retrieve.query.oql.SelectQuery;

public class SelectQueries extends SelectQueryBase
{
	SelectQuery[] queries;

	public SelectQueries(SelectQuery... queries)
	{
		this.queries = queries;
	}

	public SelectQuery[] getQueries()
	{
		return queries;
	}
}
