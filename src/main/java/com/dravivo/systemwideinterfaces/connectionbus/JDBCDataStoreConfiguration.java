package com.dravivo.systemwideinterfaces.connectionbus;

/**
 * Where and how the connection bus reaches its database. getField gives a further setting by name
 * (e.g. the connection pool's limits), or null when it is not set.
 */
public interface JDBCDataStoreConfiguration {
  String getIdentifier();

  DBMSType getDBMSType();

  String getDriverName();

  String getHostName();

  int getPortNumber();

  String getDatabaseName();

  String getUserName();

  String getPassword();

  String getBuiltInDatabasePath();

  Object getField(String name);
}
