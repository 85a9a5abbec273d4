package com.dravivo;

import com.google.common.collect.Lists;
import com.dravivo.connectionbus.ConnectionBusImpl;
import com.dravivo.connectionbus.retrieve.query.oql.OrderByTerm;
import com.dravivo.connectionbus.retrieve.query.oql.SelectQuery;
import com.dravivo.connectionbus.retrieve.query.oql.SelectorLocation;
import com.dravivo.logging.ILogNode;
import com.dravivo.systemwideinterfaces.connectionbus.ConnectionBusException;
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataRow;
import com.dravivo.systemwideinterfaces.connectionbus.requests.types.IGetRequest;
import com.dravivo.systemwideinterfaces.core.IContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Resolves the dependent (association) queries of one retrieved table. It collects ids per column,
 * queries them in batches and appends the result tables to the shared table set, then recurses
 * into each new table.
 */
public class AssociationRetriever extends AbstractAssociationRetriever {

  protected AssociationRetriever(IContext context,
                                 ConnectionBusImpl connectionBus,
                                 ILogNode logger,
                                 ThrottledExecutor executor,
                                 IGetRequest request,
                                 DataSetImpl topDataSet,
                                 QueryTree query,
                                 DataTable table) {
    super(context, connectionBus, logger, executor, request, topDataSet, query, table);
  }

  /**
   * Execute the association retrieval.
   */
  protected static void execute(IContext context,
                                ConnectionBusImpl connectionBus,
                                ILogNode logger,
                                ThrottledExecutor executor,
                                IGetRequest request,
                                DataSetImpl topDataSet,
                                QueryTree query,
                                DataTable table) throws ConnectionBusException {
    new AssociationRetriever(context, connectionBus, logger, executor, request, topDataSet, query, table).retrieveAssociations();
  }

  /**
   * Nothing happens for an empty table or without dependent queries. Unnamed dependent queries
   * share one id list read from the primary key column. Each named query reads its ids from the
   * column carrying its own name.
   */
  private void retrieveAssociations() throws ConnectionBusException {
    if (table.getRowCount() > 0) {
      List<QueryTree> dependentQueries = query.getDependentQueries();
      if (dependentQueries != null && dependentQueries.size() > 0) {
        List<QueryTree> unnamedQueries = new ArrayList<>(dependentQueries.size());
        List<QueryTree> namedQueries = null;
        for (QueryTree dq : dependentQueries) {
          if (dq.getName() != null) {
            if (namedQueries == null) {
              namedQueries = new ArrayList<>();
            }
            namedQueries.add(dq);
          } else {
            unnamedQueries.add(dq);
          }
        }
        DataTableSchema schema = table.getSchema();
        if (unnamedQueries.size() > 0) {
          // Unnamed queries run before named ones, so their tables are appended to tableSet first.
          // retrieveBatch takes the last table of tableSet as the parent.
          retrieveByColumn(unnamedQueries, schema.getPrimaryKeyColumn());
        }
        if (namedQueries != null && namedQueries.size() > 0) {
          for (QueryTree namedQuery : namedQueries) {
            // A null column makes retrieveByColumn skip this query without a query or a message.
            DataColumnSchema column = schema.getColumn(namedQuery.getName());
            retrieveByColumn(Lists.newArrayList(namedQuery), column);
          }
        }
      }
    }
  }

  /**
   * Rows with a null id are skipped. When no id is left, no query is run.
   */
  private void retrieveByColumn(List<QueryTree> dependentQueries, DataColumnSchema idColumn) throws ConnectionBusException {
    if (idColumn != null) {
      List<Long> ids = new ArrayList<>(table.getRowCount());
      for (IDataRow r : table) {
        // The cast requires the id column to hold Long values; any other type throws
        // ClassCastException.
        Long id = (Long) r.getValue(context, idColumn);
        if (id != null) {
          ids.add(id);
        }
      }
      if (ids.size() > 0) {
        retrieveForIds(dependentQueries, ids);
      }
    }
  }

  /**
   * Retrieve all known attributes and retrievable references for the given ids.
   *
   * @param dependentQueries the associations, with column selects, to be retrieved.
   * @param ids              the ids of all the valid objects
   * @throws ConnectionBusException when an exception occurs on retrieving the
   *                                query tables.
   */
  protected void retrieveForIds(List<QueryTree> dependentQueries, List<Long> ids) throws ConnectionBusException {
    List<QueryBatch> batches = new ArrayList<>();
    for (QueryTree dependentQuery : dependentQueries) {
      SelectQuery selectQuery = dependentQuery.getQuery();
      // Apply a limit to the query. If a dependent query has a limit on it, it has to be applied to every ID.
      // So WHERE ID in( ... 10.000 id's...) with limit 1, results in 10.000 results.
      // The amount of results could be bounded to MAX_BATCH_SIZE * limit
      boolean hasLimit = selectQuery.getLimit() > 0 || selectQuery.getOffset() > 0;
      // limitQuery only rewrites when there is a limit or offset and more than one id; otherwise
      // the query is used as is.
      selectQuery = limitQuery(selectQuery, ids);
      List<Long> usedIds = ids;
      // limitQuery makes one copy of the query per id, at most MAX_BATCH_SIZE copies, so the id
      // list is cut to match. For example, 2500 ids with a limit keep only the first 1000. The
      // subList is taken from a copy, so the caller's list is not viewed or changed.
      if(ids.size() > MAX_BATCH_SIZE && hasLimit){
        logger.warn("A dependent association query has a limit given. Associations are only retrieved for the first " + MAX_BATCH_SIZE + " items. More are not supported.");
        usedIds = new ArrayList<>(ids).subList(0,MAX_BATCH_SIZE);
      }
      batches.add(QueryBatch.create(executor, dependentQuery, selectQuery, usedIds));
    }

    // Process the results of the dependent queries
    for (QueryBatch batch : batches) {
      retrieveBatch(batch);
    }
  }

  // When the query has a limit or offset, build an outer query holding one copy of it per id (at most MAX_BATCH_SIZE)
  private SelectQuery limitQuery(SelectQuery original, Collection<Long> ids){
    // Number of per-id copies. For example, 5 ids give 5 copies and 3000 ids give 1000 copies.
    int size = ids.size() > MAX_BATCH_SIZE ? MAX_BATCH_SIZE : ids.size();
    // With a single id the query is returned unchanged, because its limit already applies to that
    // one id.
    if((original.getLimit() > 0 || original.getOffset() > 0) && size > 1){
      SelectQuery out = new SelectQuery();
      out.setName(original.getName());

      if(original.getOrderByTerms() != null){
        out.setOrderByTerms(original.getOrderByTerms().clone());
        // Order the outer query by the last element of each qualified selector
        for(OrderByTerm term : out.getOrderByTerms()){
          // The cast requires every order-by field to be a SelectorLocation. Single-element
          // selectors keep their name.
          SelectorLocation loc = (SelectorLocation) term.getField();
          if(loc.size() > 1)
            loc.setName(loc.getLastElement());

        }
      }

      for(int i = 0; i < size; ++i)
        out.addSelectQuery(original.clone());

      // The combined query takes the original's place and carries its name.
      original = out;
    }

    return original;
  }

  /**
   * Appends the first table of the batch result to tableSet. Further tables of the result are not
   * used.
   */
  private void retrieveBatch(QueryBatch batch) throws ConnectionBusException {

    // Add the first retrieved table directly to the top set
    DataSetImpl batchTables = batch.getDataSet();
    if (batchTables != null && batchTables.getTables() != null) {
      List<? extends DataTable> batchTableList = batchTables.getTables();
      if (batchTableList.size() > 0) {
        DataTable batchTable = batchTableList.get(0);
        // The table whose ids this batch was retrieved for is its parent.
        tableSet.addTables(batchTable);
        // A non-cacheable batch is attached in one of two ways. A named query links it to this
        // table under its source name; an unnamed one makes it a child of the previous last table.
        // Then retrieve recurses into it. Cacheable batches stop the recursion here.
        if (!batch.getQueryTree().isCacheable()) {
          QueryTree dependentQuery = batch.getQueryTree();
          if (dependentQuery.getName() != null) {
            batchTable.setParentTable(table);
            batchTable.setSourceName(dependentQuery.getName());
          } else {
            table.addChild(batchTable);
          }
          // Retrieve the deeper sub-objects and associations for the given batch of ids for the specified dependent query
          retrieve(context, connectionBus, logger, executor, request, tableSet, dependentQuery, batchTable);
        } else {
          // cacheable. No further references need be resolved
          batchTable.setParentTable(table);
        }
      }
    }
  }
}
