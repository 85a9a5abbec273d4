package com.dravivo;

import com.dravivo.connectionbus.ConnectionBusImpl;
import com.dravivo.core.component.ICore;
import com.dravivo.logging.ILogNode;
import com.dravivo.systemwideinterfaces.connectionbus.ConnectionBusException;
import com.dravivo.systemwideinterfaces.connectionbus.requests.types.IGetRequest;
import com.dravivo.systemwideinterfaces.core.IContext;

import java.util.List;

/**
 * Shared state for the sub-object and association retrievers working on one result table. All
 * fields are set once in the constructor.
 */
public abstract class AbstractAssociationRetriever {

  protected final IContext context;
  protected final ConnectionBusImpl connectionBus;
  protected final ICore core;
  protected final IGetRequest request;
  protected final DataSetImpl tableSet;
  protected final QueryTree query;
  protected final DataTable table;
  protected final ThrottledExecutor executor;
  protected final ILogNode logger;

  /**
   * Upper bound on the ids kept for a query with a limit or offset, and on the copies in a
   * combined query. It equals the batch size used by DependentQueryBatcher.
   */
  protected static final int MAX_BATCH_SIZE = 1000;

  protected AbstractAssociationRetriever(IContext context, ConnectionBusImpl connectionBus, ILogNode logger, ThrottledExecutor executor, IGetRequest request,
                                         DataSetImpl tableSet, QueryTree query, DataTable table) {
    this.context = context;
    this.connectionBus = connectionBus;
    this.request = request;
    this.tableSet = tableSet;
    this.query = query;
    this.table = table;
    this.executor = executor;
    // core is read from the connection bus, so connectionBus must not be null.
    this.core = connectionBus.getComponent().core();
    this.logger = logger;
  }

  /**
   * Retrieves the sub-objects and then the associations of the rows in the given table.
   *
   * @param context       the context
   * @param connectionBus the connection bus
   * @param logger        the logger
   * @param executor      the executor running the queries
   * @param request       the request
   * @param tableSet      the table set
   * @param query         the query
   * @param table         the result table
   * @throws ConnectionBusException when an exception occurs
   */
  public static void retrieve(IContext context,
                              ConnectionBusImpl connectionBus,
                              ILogNode logger,
                              ThrottledExecutor executor,
                              IGetRequest request,
                              DataSetImpl tableSet,
                              QueryTree query,
                              DataTable table) throws ConnectionBusException {
    // Sub-objects go first, so their tables enter tableSet before the association tables. Every
    // recursive call through retrieve runs both steps again on the dependent table.
    SubObjectRetriever
        .execute(context, connectionBus, logger, executor, request, tableSet, query, table);
    AssociationRetriever
        .execute(context, connectionBus, logger, executor, request, tableSet, query, table);
  }

  /**
   * Runs association retrieval for the given ids on this retriever's table and table set. It is
   * used for the dependent queries of sub-object batches.
   */
  protected void runForIds(List<QueryTree> dependentQueries, List<Long> ids) throws ConnectionBusException {
      new AssociationRetriever(context, connectionBus, logger, executor, request, tableSet, query, table)
        .retrieveForIds(dependentQueries, ids);
  }
}
