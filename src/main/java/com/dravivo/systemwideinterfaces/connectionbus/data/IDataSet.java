package com.dravivo.systemwideinterfaces.connectionbus.data;

import java.util.List;

/** The tables a retrieval returns. */
public interface IDataSet {
  List<? extends IDataTable> getTables();
}
