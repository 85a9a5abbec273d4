/*
 * Holds the query text for text-based retrievals and renders it, with the retrieval schema's
 * paging details, as a one-line log string.
 */
package com.dravivo;

import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema;
import com.dravivo.systemwideinterfaces.connectionbus.requests.types.ITextGetRequest;

/**
 * Base class for text based retrieval requests.
 */
public abstract class TextRetrieval extends GetRequestBase implements ITextGetRequest
{
    private String query;

    public String getQuery()
    {
        return query;
    }

    public void setQuery(String query)
    {
        this.query = query;
    }
    
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append(getClass().getSimpleName());
        builder.append(" (depth = ");
        
        // -1 marks that no retrieval schema is set.
        int depth = -1;
        if (getRetrievalSchema() != null) {
            depth = getRetrievalSchema().getAssociationDepth();
        }
        builder.append(depth);
        if (getRetrievalSchema() != null) {
            IRetrievalSchema schema = getRetrievalSchema();
            
            // Offset and amount are printed only when positive, so depth 2, offset 0 and amount 10
            // give "(depth = 2, amount = 10): ".
            if (schema.getOffset() > 0) {
                builder.append(", offset = ").append(schema.getOffset());
            }
            if (schema.getAmount() > 0) {
                builder.append(", amount = ").append(schema.getAmount());
            }
        }
        
        builder.append("): ");
        String oqlString = query;
        // Line breaks become spaces so the entry stays on one line; the query must be set first,
        // since replace is called on it.
        oqlString = oqlString.replace("\n", " ");
        builder.append(oqlString);
        return builder.toString();
    }

}
