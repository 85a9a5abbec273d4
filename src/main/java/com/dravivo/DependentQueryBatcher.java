/*
 * Splits a list of dependent ids into groups of MAX_BATCH_SIZE, starts one executor query per
 * group and collects the futures in a QueryBatch. The static initializer runs the private
 * constructor, which publishes the only instance in MODULE$. The Java list overload converts its
 * ids to an immutable Scala list and delegates to the Scala overload, whose mapping calls back
 * into fetchBatch through DependentBatchFunction.
 */
package com.dravivo;

import com.dravivo.connectionbus.retrieve.query.oql.SelectQuery;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Future;

import scala.collection.Iterator;
import scala.collection.JavaConverters$;

public final class DependentQueryBatcher {

    public static DependentQueryBatcher MODULE$;
    private final int batchSize;

    static{
       new DependentQueryBatcher();
    }

    public int getBatchSize() {
        return batchSize;
    }

    public QueryBatch createBatches(ThrottledExecutor executor, QueryTree queryTree, SelectQuery selectQuery, List<Long> ids) {
        return createBatches(executor, queryTree, selectQuery, JavaConverters$.MODULE$.asScalaBufferConverter(ids).asScala().toList());
    }

    // Splits the ids into groups of the batch size and queries each group through the executor
        public QueryBatch createBatches(ThrottledExecutor executor, QueryTree queryTree, SelectQuery selectQuery, scala.collection.immutable.List<Long> ids) {
        Iterator<Future<DataSetImpl>> groupedFutureList;
        // grouped yields lists of at most batchSize ids and the last may be shorter; for example,
        // 2500 ids give groups of 1000, 1000 and 500, so three futures.
        groupedFutureList = ((Iterator) ids.grouped(getBatchSize())).map(new DependentBatchFunction(executor, selectQuery));

        // Iterator.map is lazy, so toList is what actually runs fetchBatch for every group at this
        // point.
        return new QueryBatch(queryTree, ids, groupedFutureList.toList());
    }

    /**
     * Runs a copy of the query restricted to the given ids.
     */
    public final Future<DataSetImpl> fetchBatch(scala.collection.immutable.List<Long> ids, ThrottledExecutor executor, SelectQuery cloned) {
        try {
            // Each group gets its own clone of the query carrying only that group's ids.
            return executor.executeQuery(cloned.clone().setDependentIDValues((Collection<Long>) JavaConverters$.MODULE$.seqAsJavaListConverter(ids).asJava()));
        } catch (com.dravivo.systemwideinterfaces.connectionbus.ConnectionBusException e) {
            // The checked exception is rethrown unchecked because this call comes through
            // Function1.apply, which declares none.
            throw new com.dravivo.connectionbus.ConnectionBusRuntimeException(e);
        }
    }

    private DependentQueryBatcher() {
        // Assigning MODULE$ here, from the static initializer, makes the instance available as
        // soon as the class is loaded.
        DependentQueryBatcher.MODULE$ = this;
        batchSize = AbstractAssociationRetriever.MAX_BATCH_SIZE;
    }
}
