package com.dravivo.systemwideinterfaces.connectionbus.data;

import com.dravivo.systemwideinterfaces.core.IContext;

/** One row of a data table, with the read and write access of each column. */
public interface IDataRow {
  <T> T getValue(IContext context, IDataColumnSchema column);

  <T> T getValue(IContext context, String name);

  <T> T getValue(IContext context, int index);

  <T> T getPrimaryKeyValue();

  boolean hasColumn(String name);

  int getColumnIndex(String name);

  boolean hasReadAccess(int index);

  boolean hasWriteAccess(int index);

  String getSpecificTableName();

  void setSpecificTableName(String name);

  IDataTable getDataTable();

  IDataTableSchema getSchema();
}
