/*
 * Builds a select query for a list of identifiers by passing the log node and list unchanged to
 * IdentifierQueryBuilder.
 */
package com.dravivo

import com.dravivo.logging.ILogNode
import com.dravivo.connectionbus.retrieve.query.oql._
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier

object IdentifierQueryFactory {

  def createIdentifierQuery(node: ILogNode, guids: List[IDravivoIdentifier]): SelectQuery = IdentifierQueryBuilder.MODULE$.buildIdQuery(node, guids)

}
