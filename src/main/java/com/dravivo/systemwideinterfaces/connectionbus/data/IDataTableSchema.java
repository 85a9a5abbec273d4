package com.dravivo.systemwideinterfaces.connectionbus.data;

/** The columns of a data table. */
public interface IDataTableSchema {
  boolean hasColumn(String name);

  int getColumnCount();

  IDataColumnSchema getColumnSchema(String name);

  IDataColumnSchema getColumnSchema(int index);

  IDataColumnSchema getPrimaryKey();

  /** The columns in order. */
  default java.util.List<IDataColumnSchema> getColumnSchemas() {
    java.util.List<IDataColumnSchema> columns = new java.util.ArrayList<IDataColumnSchema>();
    for (int i = 0; i < getColumnCount(); i++) columns.add(getColumnSchema(i));
    return columns;
  }
}
