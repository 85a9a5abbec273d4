package com.dravivo;

import com.dravivo.connectionbus.retrieve.query.oql.SelectQuery;
import com.dravivo.systemwideinterfaces.core.IContext;

/**
 * Request to execute a query retrieving specific objects.
 */
public class SelectQueryResult extends GetRequestBase implements RetrieveRequest
{    
    /**
     * Query to be retrieved by this request.
     */
    private SelectQuery query;
    
    /**
     * Get the query to be retrieved by this request.
     * 
     * @return a {@link SelectQuery}.
     */
    @Override
    public SelectQuery getSelectQuery()
    {
        return query;
    }
    
    /**
     * Sets the query to retrieve by this request.
     * 
     * @param query a {@link SelectQuery} to be executed.
     */
    public void setQuery(SelectQuery query)
    {
        this.query = query;
    }

    @Override
    public RetrieveRequest toRetrieveRequest(IContext context)
    {
        // This is already a result, so the same instance is returned, not a copy.
        return this;
    }
    
    @Override
    public String toString()
    {
        // Gives an empty string while no query has been set.
        if (query != null) {
            return query.toString();
        }
        return "";
    }

    @Override
    public String toTraceString()
    {
        return null;
    }

}
