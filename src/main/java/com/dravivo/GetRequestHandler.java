package com.dravivo;

import com.dravivo.connectionbus.ConnectionBusImpl;
import com.dravivo.connectionbus.retrieve.query.oql.OrderByTerm;
import com.dravivo.connectionbus.retrieve.query.oql.OrderByTerms;
import com.dravivo.connectionbus.retrieve.query.oql.SelectQuery;
import com.dravivo.connectionbus.retrieve.query.oql.SelectorLocation;
import com.dravivo.systemwideinterfaces.connectionbus.ConnectionBusException;
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataSet;
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema;
import com.dravivo.systemwideinterfaces.connectionbus.requests.ISortExpression;
import com.dravivo.systemwideinterfaces.connectionbus.requests.types.IGetRequest;
import com.dravivo.systemwideinterfaces.core.IContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry point for get requests. Large identifier lists are split into batches, and the retrieval
 * schema is applied to converted requests.
 */
public class GetRequestHandler {

  private final QueryMapper mapper;
  private final ConnectionBusImpl connectionBus;

  /**
   * Example: 1,201 identifiers become batches covering 0–500, 500–1000 and 1000–1201.
   */
  private static final int IDENTIFIER_BATCH_SIZE = 500;

  public GetRequestHandler(ConnectionBusImpl connectionBus) {
    this.connectionBus = connectionBus;
    mapper = new QueryMapper(connectionBus);
  }

  /**
   * Retrieves the result set for the given {@link IGetRequest}.
   * This method delegates the retrieval to the query-mapper. The result is a data set, not already converted to objects.
   */
  public IDataSet retrieve(IContext context, IGetRequest request) throws ConnectionBusException {
    // Only identifier lists above the batch size take the batch path. Every other request must
    // extend GetRequestBase, or the cast below fails.
    if (request instanceof IdentifierListRetrieval) {
      IdentifierListRetrieval identifierRequest = (IdentifierListRetrieval) request;
      if (identifierRequest.getIdentifiers().size() > IDENTIFIER_BATCH_SIZE) {
        return retrieveInBatches(context, identifierRequest);
      }
    }

    RetrieveRequest retrieveRequest = ((GetRequestBase) request).toRetrieveRequest(context);
    // The retrieval schema is only applied when the request was converted into another retrieve request.
    if (!retrieveRequest.equals(request)) {
      applyRetrievalSchema(retrieveRequest, retrieveRequest.getSelectQuery());
    }
    return mapper.retrieve(context, retrieveRequest);
  }

  /**
   * Retrieves the result set for the given {@link IdentifierListRetrieval} in batches of IDENTIFIER_BATCH_SIZE identifiers.
   */
  private IDataSet retrieveInBatches(IContext context, IdentifierListRetrieval request) throws ConnectionBusException {
    List identifiers = request.getIdentifiers();
    List<RetrieveRequest> retrieveRequests = new ArrayList<RetrieveRequest>();
    DataSetImpl result = new DataSetImpl();

    int limit = request.getIdentifiers().size();
    for (int offset = 0; offset < limit; offset += IDENTIFIER_BATCH_SIZE) {
      int to = offset + IDENTIFIER_BATCH_SIZE;
      if (to > limit) {
        to = limit;
      }

      IdentifierListRetrieval batchRetrieval = (IdentifierListRetrieval) connectionBus.createIdentifierGetRequest();
      // The options are copied before the identifiers are added, so each batch keeps the original
      // schema, rights and timeout.
      GetRequestBase.copyRequest(request, batchRetrieval);
      batchRetrieval.addIdentifiers(identifiers.subList(offset, to));
      retrieveRequests.add(batchRetrieval.toRetrieveRequest(context));
    }

    // All batches go to the mapper in one call. Unlike the single-request path, they skip
    // applyRetrievalSchema.
    List dataTables = mapper.retrieve(context, retrieveRequests.toArray(new RetrieveRequest[retrieveRequests.size()])).getTables();
    // With no tables, an empty data set is returned. Otherwise the later tables are merged into
    // the first one.
    if (dataTables != null && dataTables.size() > 0) {
      DataTable result1 = (DataTable) dataTables.get(0);
      result.addTables(result1);
      for (int i = 1; i < dataTables.size(); i++) {
        result1.merge((DataTable) dataTables.get(i));
      }
    }

    return result;
  }

  /**
   * Apply the retrieval schema options onto a given retrieve request and a generated select query.
   * 
   * @param queryRequest the request which holds the retrieval schema
   * @param query the select query which has to be modified
   */
  private void applyRetrievalSchema(RetrieveRequest queryRequest, SelectQuery query) {
    // Each step only fills in what the parsed query does not already specify.
    applySortOrder(queryRequest, query);
    applyOffsetAndLimit(queryRequest, query);
    applyDistinct(queryRequest, query);
  }

  /**
   * Apply the distinct option of the given retrieval schema onto the select query.
   * 
   * @param queryRequest -  Holds the retrieval schema.
   * @param query -  The query to set the distinct option to.
   */
  private void applyDistinct(RetrieveRequest queryRequest, SelectQuery query) {
    IRetrievalSchema retrievalSchema = queryRequest.getRetrievalSchema();
    if (retrievalSchema != null) {
      if (retrievalSchema.isDistinct()) {
        query.setDistinct(true);
      }
    }
  }

  /**
   * Apply the offset and amount of the given retrieval schema onto the select query, where the query has none yet.
   */
  private void applyOffsetAndLimit(RetrieveRequest queryRequest, SelectQuery query) {
    IRetrievalSchema retrievalSchema = queryRequest.getRetrievalSchema();
    if (retrievalSchema != null) {
      // An offset or limit of 0 counts as unset. Any nonzero value from the query wins over the
      // schema.
      if (query.getOffset() == 0) {
        query.setOffset(retrievalSchema.getOffset());
      }
      if (query.getLimit() == 0) {
        query.setLimit(retrievalSchema.getAmount());
      }
    }
  }

  private void applySortOrder(RetrieveRequest queryRequest, SelectQuery query) {
    IRetrievalSchema retrievalSchema = queryRequest.getRetrievalSchema();
    if (retrievalSchema != null) {
      List sortExpressions = retrievalSchema.getSortExpressions();
      // The schema must return a non-null list of sort expressions.
      if (sortExpressions.size() > 0) {
        OrderByTerms orderByTerms = query.getOrderByTerms();
        if (orderByTerms == null) {
          orderByTerms = new OrderByTerms();
          query.setOrderByTerms(orderByTerms);
        }
        // The schema's sort order is used only when the query has no order by terms of its own.
        if (orderByTerms.size() == 0) {
          for (ISortExpression sortExpression : (List<ISortExpression>) sortExpressions) {
            SelectorLocation location = new SelectorLocation(sortExpression.getMemberName());
            OrderByTerm orderByTerm = new OrderByTerm(location);
            // Any direction other than ASC becomes descending.
            orderByTerm.setDirection(sortExpression.getDirection() == ISortExpression.SortDirection.ASC ? OrderByTerm.OrderByType.ASCENDING
                : OrderByTerm.OrderByType.DESCENDING);
            orderByTerms.addTerm(orderByTerm);
          }
        }
      }
    }
  }
}
