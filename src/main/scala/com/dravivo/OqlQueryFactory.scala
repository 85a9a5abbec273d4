package com.dravivo

import com.dravivo.logging.ILogNode
import com.dravivo.connectionbus.retrieve.query.oql._

object OqlQueryFactory {

  /**
   * Delegates to OqlQueryParser and adds no logic of its own.
   */
  def createOqlQuery(node: ILogNode, entityName: String): SelectQuery = OqlQueryParser.MODULE$.parse(node, entityName)
  
}
