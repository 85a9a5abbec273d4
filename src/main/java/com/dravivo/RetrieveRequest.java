package com.dravivo;

import com.dravivo.connectionbus.retrieve.query.oql.SelectQuery;
import com.dravivo.systemwideinterfaces.connectionbus.requests.types.IGetRequest;

/**
 * A get request in the form the query mapper runs: its OQL query object, with the options of the
 * request it came from.
 */
public interface RetrieveRequest extends IGetRequest
{
	SelectQuery getSelectQuery();
}
