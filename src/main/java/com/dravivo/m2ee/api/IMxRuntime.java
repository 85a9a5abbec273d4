package com.dravivo.m2ee.api;

/** The runtime as the modules see it before they cast it to the full runtime. */
public interface IMxRuntime {
  /** Where the runtime is in its life. */
  enum RuntimeState {
    STARTING, RUNNING, STOPPING, STOPPED
  }
}
