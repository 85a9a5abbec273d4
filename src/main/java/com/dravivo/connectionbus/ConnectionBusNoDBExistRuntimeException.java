package com.dravivo.connectionbus;

/** The configured database does not exist on the database server. */
public class ConnectionBusNoDBExistRuntimeException extends ConnectionBusRuntimeException {
  private static final long serialVersionUID = 1L;

  private final String databaseName;

  public ConnectionBusNoDBExistRuntimeException(String databaseName) {
    super("Database '" + databaseName + "' does not exist.");
    this.databaseName = databaseName;
  }

  public String getDatabaseName() {
    return databaseName;
  }
}
