package com.dravivo;

/**
 * Takes a timeout and frees capacity held for an execution.
 */
public interface ExecutionLimiter {
  void setTimeout(int timeout);
  void release();
}
