package com.dravivo;

/**
 * Loads the next page of rows of a paged retrieve and frees capacity held for an execution.
 */
public interface ExecutionLimiter {
  void loadNextPage(int fetchSize);
  void release();
}
