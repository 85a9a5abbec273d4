package com.dravivo

import com.dravivo.connectionbus.retrieve.query.oql.SelectQuery
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive

object PrimitiveQueryFactory {

  /**
   * Delegates to AutoNumberQueryBuilder and adds no logic of its own.
   */
  def createPrimitiveQuery(metaPrimitive: IMetaPrimitive): SelectQuery = AutoNumberQueryBuilder.MODULE$.nextValueQuery(metaPrimitive)

}
