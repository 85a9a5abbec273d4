/*
 * Turns XPath, OQL, identifier lists and auto-number primitives into SelectQuery objects, handing
 * each to its own builder. The component framework calls setLogManager to fill the logger field,
 * which the XPath, OQL and identifier builders receive on every call. Until that injection runs,
 * the field holds null, so calls made earlier pass a null logger.
 */
package com.dravivo.queryparser.internal

import scala.collection.JavaConverters._
import com.dravivo.connectionbus.retrieve.query.oql.SelectQuery
import com.dravivo.core.component.ICore
import com.dravivo.logging.ILogNode
import com.dravivo.systemwideinterfaces.connectionbus.{QueryParser => QueryParserInterface}

import com.dravivo.systemwideinterfaces.core.IDravivoIdentifier
import com.dravivo.systemwideinterfaces.core.meta.IMetaPrimitive
import com.dravivo.logging.ILogManager
import aQute.bnd.annotation.component.{Component, Reference}
import com.dravivo.{AutoNumberQueryBuilder, IdentifierQueryBuilder, OqlQueryParser, XPathToOqlConverter}

@Component
class QueryParserImpl extends QueryParserInterface{
  
  val QueryParserLogNode: String = "QueryParser"
  
  var logger: ILogNode = _
  
  @Reference
  def setLogManager (logManager: ILogManager): Unit = {
    logger = logManager.getLogNode(QueryParserLogNode)
  } 
  
  override def parseXPathQuery (core: ICore, xpath: String, reservedNames: Set[String] = Set(), parseQueryAsConstraintQuery: Boolean = false): SelectQuery = {
    // The Scala reservedNames set is converted to a Java set for the converter; with the defaults,
    // nothing is reserved and a non-constraint query is built.
    val xpathQueryParser = new XPathToOqlConverter(core, this.logger, xpath, reservedNames.asJava, parseQueryAsConstraintQuery)
    xpathQueryParser.buildQuery()
  }
  
  override def parseOQLQuery (oql: String): SelectQuery = {
    OqlQueryParser.MODULE$.parse(this.logger, oql)
  }
  
  override def parseIDListQuery (identifiers: List[IDravivoIdentifier]): SelectQuery = {
    IdentifierQueryBuilder.MODULE$.buildIdQuery(this.logger, identifiers)
  }
  
  override def parseAutoNumberQuery (autoNumberPrimitive: IMetaPrimitive): SelectQuery = {
    // Only this builder gets no logger.
    AutoNumberQueryBuilder.MODULE$.nextValueQuery(autoNumberPrimitive)
  }
  
}
