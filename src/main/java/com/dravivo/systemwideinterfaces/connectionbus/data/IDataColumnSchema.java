package com.dravivo.systemwideinterfaces.connectionbus.data;

import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive;

/** A column of a data table: its position, name and the attribute it holds, if any. */
public interface IDataColumnSchema {
  int getIndex();

  String getName();

  boolean isPrimaryKey();

  IMetaPrimitive getMetaPrimitive();
}
