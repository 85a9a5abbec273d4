package com.dravivo.systemwideinterfaces.connectionbus.requests.types;

import java.sql.Connection;
import java.util.List;

import com.dravivo.systemwideinterfaces.connectionbus.data.IDataTable;
import com.dravivo.systemwideinterfaces.connectionbus.requests.StoreType;
import com.dravivo.systemwideinterfaces.core.IDravivoObject;

/**
 * A request to create, update or delete objects; requests that share a transaction pass on its
 * connection.
 */
public interface IStoreRequest {
  StoreType getStoreType();

  List<IDravivoObject> getObjects();

  void addObject(IDravivoObject object);

  IDataTable getDataTable();

  boolean mustUseTransaction();

  Connection getConnection();

  void setConnection(Connection connection);

  int getQueryTimeout();

  void setQueryTimeout(int seconds);
}
