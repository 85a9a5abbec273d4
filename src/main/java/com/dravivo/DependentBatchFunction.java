/*
 * Wraps an executor and a select query as a Scala one-argument function, so that mapping it over
 * groups of ids turns each group into one asynchronous query result. The work is delegated to the
 * shared batcher singleton.
 */
package com.dravivo;

import com.dravivo.connectionbus.retrieve.query.oql.SelectQuery;

import java.util.concurrent.Future;

import scala.Serializable;
import scala.collection.immutable.List;
import scala.runtime.AbstractFunction1;

public final class DependentBatchFunction extends AbstractFunction1<List<Long>, Future<DataSetImpl>> implements Serializable {
    private final ThrottledExecutor executor;
    private final SelectQuery query;

    public final Future<DataSetImpl> fetchIds(List<Long> ids) {
        return DependentQueryBatcher.MODULE$.fetchBatch(ids, this.executor, this.query);
    }

    /**
     * apply gives the same result as fetchIds; apply is the entry point that Scala's map calls.
     */
    @Override
    public final Future<DataSetImpl> apply(List<Long> ids) {
        return fetchIds(ids);
    }

    public DependentBatchFunction(ThrottledExecutor executor, SelectQuery query) {
        this.executor = executor;
        this.query = query;
    }
}
