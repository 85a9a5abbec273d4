/*
 * Runs a callable as a FutureTask and hands its permit back to the ThrottledExecutor once the task
 * finishes, fails or is cancelled.
 */
package com.dravivo;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class ReleasingFutureTask<V> extends FutureTask<V> {
  private ThrottledExecutor executor;

  public ReleasingFutureTask(ThrottledExecutor executor, Callable<V> callable) {
    super(callable);
    this.executor = executor;
  }

  @Override
  protected void done() {
    executor.release();
    super.done();
  }

}
