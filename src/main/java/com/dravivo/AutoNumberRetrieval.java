package com.dravivo;

import com.dravivo.systemwideinterfaces.connectionbus.QueryParser;
import com.dravivo.systemwideinterfaces.connectionbus.requests.ResultType;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;

/**
 * Retrieval request for retrieving a dummy select query, indicating that a next AutoNumber value must be generated for an attribute.
 */
public class AutoNumberRetrieval extends GetRequestBase
{
    private IMetaPrimitive metaPrimitive;
    private QueryParser queryParser;
    
    /**
     * Construct a {@link AutoNumberRetrieval}.
     * 
     * @param metaPrimitive the meta primitive for which an unique auto-number needs to be generated.
     * @param parser an instance of {@link QueryParser}.
     */
    public AutoNumberRetrieval(QueryParser parser, IMetaPrimitive metaPrimitive)
    {
        super();
        this.queryParser = parser;
        this.metaPrimitive = metaPrimitive;
    }

    @Override
    public RetrieveRequest toRetrieveRequest(IContext context)
    {
        // The query is parsed from the meta primitive on every call. Unlike the other retrievals,
        // no request settings are copied onto this result.
        SelectQueryResult rawResult = new SelectQueryResult();
        rawResult.setQuery(queryParser.parseAutoNumberQuery(metaPrimitive));
        // The result type is set to RAW here and nowhere else in these requests.
        rawResult.setResultType(ResultType.RAW);
        return rawResult;
    }

    @Override
    public String toTraceString()
    {
        return null;
    }

}
