/*
 * Turns retrieve requests into query trees and runs them against the data store. retrieve first
 * translates every request and skips any whose translation yields null, then executes each tree.
 * For each tree, the count and aggregate queries go to a ThrottledExecutor while the main query
 * runs on the calling thread; associated data, the row count and aggregate rows are then added to
 * the main table. Each executed data set passes through ConnectionBusRetriever and becomes one
 * table of the returned set.
 */
package com.dravivo;

import com.dravivo.connectionbus.ConnectionBusImpl;
import com.dravivo.connectionbus.ConnectionBusRuntimeException;
import com.dravivo.connectionbus.retrieve.query.oql.SelectQuery;
import com.dravivo.core.component.ICore;
import com.dravivo.logging.ILogNode;
import com.dravivo.systemwideinterfaces.connectionbus.ConnectionBusException;
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema;
import com.dravivo.systemwideinterfaces.connectionbus.requests.types.IGetRequest;
import com.dravivo.systemwideinterfaces.core.IContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

public class QueryMapper {

  private final ILogNode logger;
  private final ConnectionBusImpl connectionBus;
  private final ICore core;

  public QueryMapper(ConnectionBusImpl connectionBus) {
    this.connectionBus = connectionBus;
    core = connectionBus.getComponent().core();
    logger = core.getLogger("ConnectionBus_Mapping");
  }

  /**
   * requests must hold at least one element, because the first request drives execution and
   * conversion for every mapped query. Tables follow request order, minus the requests that were
   * not mapped.
   */
  public DataSetImpl retrieve(IContext context, RetrieveRequest... requests) throws ConnectionBusException {
    // The requests are translated into queries.
    List<QueryTree> mappedQueries = mapQueries(context, requests);
    // One data set per translated query.
    List<DataSetImpl> dataSets = executeMappedQueries(context, requests[0], mappedQueries);
    DataSetImpl result = new DataSetImpl();
    for (DataSetImpl dataSet : dataSets) {
      DataTable table = new ConnectionBusRetriever(core).retrieve(context, requests[0], dataSet);
      result.addTables(table);
    }

    return result;
  }

  private List<QueryTree> mapQueries(IContext context, RetrieveRequest[] requests) {
    List<QueryTree> result = new ArrayList<QueryTree>();
    for (RetrieveRequest request : requests) {
      // A fresh translation context is built per request and carries over its schema, result type,
      // count flag and security restriction flag.
      DependentRetrievalQuery queryContext = new DependentRetrievalQuery(context, core, connectionBus.getDataStore().getVersionInfo(), connectionBus.getQueryParser(), request, request.getSelectQuery());
      queryContext.setRetrievalSchema(request.getRetrievalSchema());
      queryContext.setResultType(request.getResultType());
      queryContext.setRetrieveCount(request.shouldRetrieveCount());
      queryContext.setDoNotRestrictResultsBySecurity(request.doNotRestrictResultsBySecurity());
      QueryTree translatedQuery = QueryFactory.translate(queryContext);

      // A timeout of 0 leaves the translated queries untouched.
      if (translatedQuery != null && 0 != request.getQueryTimeout()) {
        applyExecutionTimeout(translatedQuery, request.getQueryTimeout());
      }

      if (translatedQuery != null) {
        translatedQuery.setRequest(request);
        if (logger.isTraceEnabled()) {
          logger.trace("Mapped query: " + translatedQuery);
        }
        result.add(translatedQuery);
      } else if (logger.isTraceEnabled()) {
        logger.trace("Query not mapped: " + request);
      }
    }
    return result;
  }

  /**
   * Applies execution timeout to the given {@code translatedQuery} and its dependencies.
   */
  private void applyExecutionTimeout(QueryTree translatedQuery, int executionTimeout) {
    // The timeout reaches the main query, the count query, every aggregate query and, recursively,
    // all dependent trees.
    translatedQuery.getQuery().setExecutionTimeout(executionTimeout);
    if (null != translatedQuery.getCountQuery()) {
      translatedQuery.getCountQuery().setExecutionTimeout(executionTimeout);
    }

    if (null != translatedQuery.getQueries()) {
      for (SelectQuery query : translatedQuery.getQueries()) {
        query.setExecutionTimeout(executionTimeout);
      }
    }

    if (null != translatedQuery.getDependentQueries()) {
      for (QueryTree dependentQuery : translatedQuery.getDependentQueries()) {
        applyExecutionTimeout(dependentQuery, executionTimeout);
      }
    }
  }

  private List<DataSetImpl> executeMappedQueries(IContext context, IGetRequest originalRequest, List<QueryTree> mappedQueries) throws ConnectionBusException {
    List<DataSetImpl> results = new ArrayList<DataSetImpl>(mappedQueries.size());
    for (QueryTree query : mappedQueries) {
      results.add(executeQuery(context, originalRequest, query));
    }
    return results;
  }

  private DataSetImpl executeQuery(IContext context, IGetRequest originalRequest, QueryTree query) throws ConnectionBusException {
    Future<DataSetImpl> countResultFuture = null;
    List<Future<DataSetImpl>> aggregatedResultsFuture = null;
    // A new executor, and with it a new permit pool, is created for each query tree, so the thread
    // cap applies per executed tree.
    ThrottledExecutor throttledExecutor = new ThrottledExecutor(connectionBus, context);
    // Count and aggregate queries are submitted before the main query so they can run alongside
    // it; submit blocks while every permit is taken.
    if (query.getCountQuery() != null) {
      countResultFuture = throttledExecutor.executeQuery(query.getCountQuery());
    }
    if (query.getQueries() != null) {
      aggregatedResultsFuture = new ArrayList<Future<DataSetImpl>>();
      for (SelectQuery selectQuery : query.getQueries()) {
        // A null aggregate query keeps a null slot, so list positions still line up with the
        // aggregate row definitions.
        Future<DataSetImpl> aggregatedResultFuture = (selectQuery != null) ? throttledExecutor.executeQuery(selectQuery) : null;
        aggregatedResultsFuture.add(aggregatedResultFuture);
      }
    }

    SelectQuery selectQuery = query.getQuery();
    SelectQueryArray selectQueryArray = new SelectQueryArray(selectQuery);
    IGetRequest originalRequestOfQuery = query.getRequest();
    if (originalRequestOfQuery != null && originalRequestOfQuery.getRetrievalSchema() != null) {
      IRetrievalSchema retrievalSchema = originalRequestOfQuery.getRetrievalSchema();
      // Only a positive fetch size is passed on; otherwise the query array keeps its own setting.
      if (retrievalSchema.getFetchSize() > 0) {
        selectQueryArray.setFetchSize(retrievalSchema.getFetchSize());
      }
    }

    DataSetImpl result = connectionBus.getDataStore().retrieve(context, selectQueryArray);

    // A missing or table-less result is an error here, not an empty answer.
    if (result == null || result.getTables() == null || result.getTables().size() == 0) {
      throw new ConnectionBusRuntimeException("There's no result after executing query '" + selectQuery.toString() + "'.");
    }

    // Complete the main table with dependent results, the row count and the aggregate rows.
    DataTable mainDataTable = result.getTables().get(0);
    // The count and aggregate futures are awaited only after this, so they have the whole main and
    // association retrieval to finish.
    AbstractAssociationRetriever.retrieve(context, connectionBus, logger, throttledExecutor, originalRequest, result, query, mainDataTable);
    if (countResultFuture != null) {
      setRowCount(context, countResultFuture, mainDataTable);
    }
    if (aggregatedResultsFuture != null) {
      addAggregateResults(context, originalRequest, aggregatedResultsFuture, mainDataTable);
    }

    return result;
  }

  private void setRowCount(IContext context, Future<DataSetImpl> countResultFuture, DataTable mainDataTable) {
    DataSetImpl countDataSet = null;

    try {
      // Blocks until the count query finishes; any failure, including interruption, is rethrown as
      // a runtime exception.
      countDataSet = countResultFuture.get();
    } catch (Exception e) {
      throw new ConnectionBusRuntimeException("Error on retrieving result count of query.", e);
    }

    DataTable countResultTable = countDataSet.getTables().get(0);
    if (countResultTable.getRowCount() == 0) {
      throw new ConnectionBusRuntimeException("Error on retrieving result count of query.");
    }

    DataRow countRow = countResultTable.getRows().get(0);
    // The count comes from the first column of the first row and may be any Number type, such as
    // Integer or Long.
    Number count = (Number) countRow.getValue(context, 0);
    mainDataTable.setRowCount(count.longValue());
  }

  private static void addAggregateResults(IContext context, IGetRequest originalRequest, List<Future<DataSetImpl>> aggregatedResultsFuture, DataTable mainDataTable)
      throws ConnectionBusException {
    int aggregateIndex = 0;
    DataTableSchema schema = mainDataTable.getSchema();
    // Definitions are read by position: the n-th future, counting null ones, uses the n-th
    // definition.
    List aggregateRowDefinitions = originalRequest.getRetrievalSchema().getAggregateRowDefinitions();
    for (Future<DataSetImpl> aggregatedResult : aggregatedResultsFuture) {
      // A row is appended for every future; for a null future it stays empty and uncommitted,
      // keeping later aggregate rows at their positions.
      DataRow row = mainDataTable.newRow();
      if (aggregatedResult != null) {
        DataSetImpl aggregatedDataSet = null;

        try {
          aggregatedDataSet = aggregatedResult.get();
        } catch (Exception e) {
          throw new ConnectionBusRuntimeException("Error on retrieving aggregate results.", e);
        }

        DataTable aggregatedTable = aggregatedDataSet.getTables().get(0);
        if (aggregatedTable.getRowCount() == 0) {
          throw new ConnectionBusRuntimeException("Error on retrieving aggregate results.");
        }

        DataRow aggregatedRow = aggregatedTable.getRows().get(0);
        Map aggrDef = (Map) aggregateRowDefinitions.get(aggregateIndex);
        int index = 0;
        // Aliases are matched in key set order to the aggregate row's columns 0, 1, 2, and so on,
        // so the map's iteration order must follow the aggregate query's select order.
        for (String alias : (Set<String>) aggrDef.keySet()) {
          // Plain aliases are looked up by name, while aliases containing '/' go through the
          // column object; both use the main table's schema.
          int columnNumber = (alias.indexOf('/') == -1) ? schema.getColumnIndex(alias) : mainDataTable.getSchema().getColumn(alias).getIndex();
          row.setValue(columnNumber, aggregatedRow.getValue(context, index));
          index++;
        }
        // Only rows filled from a result are marked committed.
        row.setCommitted(true);
      }
      mainDataTable.addRow(row);
      aggregateIndex++;
    }
  }
}
