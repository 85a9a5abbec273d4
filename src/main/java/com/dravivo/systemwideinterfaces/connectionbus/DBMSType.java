package com.dravivo.systemwideinterfaces.connectionbus;

/** The database management systems the connection bus can run on. */
public enum DBMSType {
  HSQLDB, POSTGRESQL, SQLSERVER, ORACLE
}
