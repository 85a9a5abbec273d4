/*
 * Caps how many queries one instance has running at once. submit takes a permit from a fair
 * semaphore before handing a ReleasingFutureTask to the connection bus, and the task returns the
 * permit through release when it completes.
 */
package com.dravivo;

import com.dravivo.connectionbus.ConnectionBusImpl;
import com.dravivo.connectionbus.retrieve.query.oql.SelectQuery;
import com.dravivo.systemwideinterfaces.connectionbus.ConnectionBusException;
import com.dravivo.systemwideinterfaces.core.IContext;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

public class ThrottledExecutor {
  private final ConnectionBusImpl connectionBus;
  private final IContext context;
  /**
   * Replaced by the configured maximum threads per data store request when that setting is
   * present.
   */
  private int maxThreads = 20; // default value
  private final Semaphore permits;

  public ThrottledExecutor(ConnectionBusImpl connectionBus, IContext context) {
    this.connectionBus = connectionBus;
    this.context = context;
    if (connectionBus.getComponent().core().getConfiguration().getMaxThreadsPerDataStoreRequest() != null) {
      maxThreads = connectionBus.getComponent().core().getConfiguration().getMaxThreadsPerDataStoreRequest();
    }
    permits = new Semaphore(maxThreads, true);
  }

  public Future<DataSetImpl> executeQuery(SelectQuery query) throws ConnectionBusException {
    return submit(new DataStoreCallable(context, connectionBus.getDataStore(), query));
  }

  public <V> Future<V> submit(Callable<V> callable) throws ConnectionBusException {
    try {
      // Blocks the caller until a permit is free; an interruption is wrapped in a
      // ConnectionBusException.
      permits.acquire();
    } catch (InterruptedException ex) {
      throw new ConnectionBusException(ex);
    }

    ReleasingFutureTask<V> task = new ReleasingFutureTask<V>(this, callable);
    connectionBus.execute(task);
    return task;
  }

  public void release() {
    permits.release();
  }

}
