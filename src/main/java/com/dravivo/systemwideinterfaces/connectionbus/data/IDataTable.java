package com.dravivo.systemwideinterfaces.connectionbus.data;

import java.util.List;

/** Rows of a retrieval with their schema; the total row count is that of the query without paging. */
public interface IDataTable extends Iterable<IDataRow> {
  IDataTableSchema getSchema();

  int getRowCount();

  long getTotalRowCount();

  List<? extends IDataRow> getRows();
}
