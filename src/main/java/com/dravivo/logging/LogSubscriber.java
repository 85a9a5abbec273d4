package com.dravivo.logging;

/** Receives every message written to a log node at or above its level. */
public interface LogSubscriber {
  void processMessage(String node, String level, Object message, Throwable cause);
}
