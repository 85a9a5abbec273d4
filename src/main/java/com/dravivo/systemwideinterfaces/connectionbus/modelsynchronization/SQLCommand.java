package com.dravivo.systemwideinterfaces.connectionbus.modelsynchronization;

/**
 * One command that brings the database in step with the model: its SQL and parameters and how it
 * must run (alone on the database, on a connection with all rights, isolated, committed, with a
 * timeout in milliseconds).
 */
public interface SQLCommand {
  String getValue();

  scala.collection.immutable.List<Object> getParameters();

  boolean mustBeTheOnlyConnection();

  boolean useSuperConnection();

  boolean mustExecuteIsolated();

  boolean mustCommit();

  int getTimeout();

  Object getExceptionInfoText();
}
