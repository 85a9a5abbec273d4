/*
 * Collects object identifiers and turns them into a select query for those objects. Callers add to
 * or remove from the mutable list. toRetrieveRequest then gives a Scala copy of the list to the
 * QueryParser and wraps the parsed query in a SelectQueryResult, which first receives this request
 * through copyRequest. toString and toTraceString only describe the list for logs.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.connectionbus.QueryParser;
import com.dravivo.systemwideinterfaces.connectionbus.requests.types.IIdentifierGetRequest;
import com.dravivo.systemwideinterfaces.core.IContext;
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;

import scala.collection.JavaConversions;

/**
 * Request to retrieve a list of object identifiers.
 */
public class IdentifierListRetrieval extends GetRequestBase implements IIdentifierGetRequest
{
    /**
     * Keeps insertion order and allows the same identifier more than once, since nothing checks
     * for duplicates on add.
     */
    private List<IDravivoIdentifier> identifiers;
    private QueryParser queryParser;
    
    /**
     * Construct a {@link IdentifierListRetrieval}.
     * 
     * @param parser an instance of {@link QueryParser}. 
     */
    public IdentifierListRetrieval(QueryParser parser)
    {
        super();
        this.queryParser = parser;
        identifiers = new ArrayList<IDravivoIdentifier>();
    }
    
    public void addIdentifier(IDravivoIdentifier identifier)
    {
        identifiers.add(identifier);
    }
    
    public void addIdentifiers(Collection<IDravivoIdentifier> newIdentifiers)
    {
        // A null collection is ignored, but null elements inside a non-null collection are added
        // as they are.
        if (newIdentifiers != null) {
            identifiers.addAll(newIdentifiers);
        }
    }
    
    public List<IDravivoIdentifier> getIdentifiers()
    {
        // Returns the live list rather than a copy, so changes made through it affect the next
        // query built.
        return identifiers;
    }
    
    public void removeIdentifier(IDravivoIdentifier identifier)
    {
        // Removes only the first element equal to the argument, and does nothing when none
        // matches.
        identifiers.remove(identifier);
    }

    @Override
    public RetrieveRequest toRetrieveRequest(IContext context)
    {
        SelectQueryResult  result = new SelectQueryResult();
        copyRequest(this, result);
        
        // toList copies the wrapped buffer into an immutable Scala List, so identifiers added
        // after this call do not change the parsed query.
        result.setQuery(queryParser.parseIDListQuery(JavaConversions.asScalaBuffer(identifiers).toList()));
        
        return result;
    }
    
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append(getClass().getSimpleName()).append(": ");
        builder.append(" Object types: [");
        
        // The set drops repeated types, and its iteration order is not insertion order:
        // identifiers of types A, B, A print as A and B, joined by a comma in either order.
        Set<String> names = new HashSet<String>();
        for (IDravivoIdentifier identifier : identifiers) {
            names.add(identifier.getObjectType());
        }
        
        builder.append(StringUtils.join(names.toArray(), ','));
        builder.append("]");
        return builder.toString();
    }

    @Override
    public String toTraceString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName());
        sb.append(SystemUtils.LINE_SEPARATOR);
        sb.append('{');
        for (IDravivoIdentifier identifier : identifiers) {
            sb.append(SystemUtils.LINE_SEPARATOR);
            sb.append("\t");
            sb.append(identifier);
        }
        sb.append(SystemUtils.LINE_SEPARATOR);
        sb.append('}');
        return sb.toString();
    }

}
