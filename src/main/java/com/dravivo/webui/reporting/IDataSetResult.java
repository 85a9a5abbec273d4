package com.dravivo.webui.reporting;

import java.util.List;

/** What a Java data set returns: its columns' values (whole columns or row by row) and the total row count. */
public interface IDataSetResult {
  void setColumnValues(String column, List<Object> values);

  void addRow(Object... values);

  void setTotalResultCount(long count);
}
