package com.dravivo.systemwideinterfaces.connectionbus

import com.dravivo.connectionbus.retrieve.query.oql.SelectQuery
import com.dravivo.core.component.ICore
import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive

/**
 * Turns the connection bus's query texts (XPath, OQL) and fixed-shape requests into OQL query
 * objects. A Scala trait, so Java callers get the XPath defaults as parseXPathQuery$default$3/4().
 */
trait QueryParser {

  /**
   * reservedNames are aliases the query must not use (taken by an enclosing query);
   * parseQueryAsConstraintQuery keeps the constraints on the query itself instead of an id sub query.
   */
  def parseXPathQuery(core: ICore, xpath: String, reservedNames: Set[String] = Set(), parseQueryAsConstraintQuery: Boolean = false): SelectQuery

  def parseOQLQuery(oql: String): SelectQuery

  def parseIDListQuery(identifiers: List[IDravivoIdentifier]): SelectQuery

  def parseAutoNumberQuery(autoNumberPrimitive: IMetaPrimitive): SelectQuery
}
