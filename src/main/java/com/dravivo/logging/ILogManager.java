package com.dravivo.logging;

/** Hands out the log node of a name. */
public interface ILogManager {
  ILogNode getLogNode(String name);
}
