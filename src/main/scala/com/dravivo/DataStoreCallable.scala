package com.dravivo

import java.util.concurrent.Callable

import com.dravivo.connectionbus.retrieve.query.oql.SelectQuery
import com.dravivo.systemwideinterfaces.core.IContext

/** Runs one query on the data store, for ThrottledExecutor. */
class DataStoreCallable(context: IContext, dataStore: JdbcDataStore, query: SelectQuery) extends Callable[DataSetImpl] {
  override def call(): DataSetImpl = dataStore.retrieve(context, new SelectQueryArray(query))
}
