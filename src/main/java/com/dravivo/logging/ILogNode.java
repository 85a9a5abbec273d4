package com.dravivo.logging;

/** A named logger. Messages are objects: their string form is written. */
public interface ILogNode {
  void trace(Object message);

  void debug(Object message);

  void info(Object message);

  void warn(Object message);

  void warn(Object message, Throwable cause);

  void error(Object message);

  void error(Object message, Throwable cause);

  void critical(Object message, Throwable cause);

  boolean isTraceEnabled();

  boolean isDebugEnabled();
}
