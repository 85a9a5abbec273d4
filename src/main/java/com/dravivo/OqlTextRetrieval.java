/*
 * Parses the OQL text held by TextRetrieval into a SelectQuery, attaches the optional parameter
 * values and wraps the result in a SelectQueryResult that first receives this request through
 * copyRequest.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.connectionbus.QueryParser;
import com.dravivo.connectionbus.retrieve.query.oql.SelectQuery;
import com.dravivo.systemwideinterfaces.connectionbus.requests.IParameterMap;
import com.dravivo.systemwideinterfaces.connectionbus.requests.types.IOQLTextGetRequest;
import com.dravivo.systemwideinterfaces.core.IContext;

/**
 * Request to retrieve an OQL query.
 */
public class OqlTextRetrieval extends TextRetrieval implements IOQLTextGetRequest
{
    private IParameterMap parameters;
    private QueryParser queryParser;
    
    /**
     * Construct a {@link OqlTextRetrieval}.
     * 
     * @param parser an instance of {@link QueryParser}.
     */
    public OqlTextRetrieval(QueryParser parser)
    {
        super();
        this.queryParser = parser;
    }
    
    public IParameterMap getParameters()
    {
        return parameters;
    }
    
    public void setParameters(IParameterMap map)
    {
        this.parameters = map;
    }

    // TODO Returns an internal structure
    public ParameterMap newParameterMap()
    {
        return new ParameterMap();
    }

    @Override
    public RetrieveRequest toRetrieveRequest(IContext context)
    {
        // The text is parsed again on every call, so a query changed with setQuery is picked up.
        SelectQuery selectQuery = queryParser.parseOQLQuery(getQuery());
        if (getParameters() != null) {
            // The cast needs the map given to setParameters to be a ParameterMap, such as one from
            // createParameterMap; any other IParameterMap implementation fails here with a
            // ClassCastException.
            selectQuery.setPreDefinedParameterValues((ParameterMap) getParameters());
        }
        
        SelectQueryResult result = new SelectQueryResult();
        copyRequest(this, result);
        
        result.setQuery(selectQuery);
        
        return result;
    }

    @Override
    public String toTraceString()
    {
        return null;
    }

    public IParameterMap createParameterMap()
    {
        // Each call returns a new, separate map.
        return newParameterMap();
    }

}
