package com.dravivo.systemwideinterfaces.connectionbus.data;

/** The columns of a data table. */
public interface IDataTableSchema {
  boolean hasColumn(String name);

  int getColumnCount();

  IDataColumnSchema getColumnSchema(String name);

  IDataColumnSchema getColumnSchema(int index);

  IDataColumnSchema getPrimaryKey();

  /** The columns in order. */
  java.util.List<? extends IDataColumnSchema> getColumnSchemas();
}
