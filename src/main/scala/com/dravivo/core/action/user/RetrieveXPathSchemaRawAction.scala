package com.dravivo.core.action.user

import com.dravivo.core.actionmanagement.CoreAction
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataTable
import com.dravivo.systemwideinterfaces.connectionbus.requests.{IRetrievalSchema, ResultType}
import com.dravivo.systemwideinterfaces.core.IContext

import scala.collection.JavaConverters._

/**
 * Retrieves the raw rows (data table) of an XPath query with a retrieval schema (the objects' rows, with the ids
 * of their reference sets), optionally with the total count, read access only, a query timeout, or not restricted
 * by security.
 */
class RetrieveXPathSchemaRawAction(context: IContext, xpath: String, retrieveCount: Boolean, securityDisabled: Boolean,
                                   schema: IRetrievalSchema) extends CoreAction[IDataTable](context) {
  private var checkOnlyReadAccess = false
  private var queryExecutionTimeout: Integer = _
  private var doNotRestrictResultsBySecurity = false
  private var parameters: java.util.Map[String, String] = java.util.Collections.emptyMap()

  /**
   * One page of the query (from offset, amount rows; all rows for an amount of 0) with the context
   * tokens of the XPath replaced by their values (token text -> value; quotes doubled, as the tokens
   * stand in XPath strings).
   */
  def this(context: IContext, xpath: String, retrieveCount: Boolean, securityDisabled: Boolean, schema: IRetrievalSchema,
           offset: Int, amount: Int, parameters: java.util.Map[String, String]) = {
    this(context, xpath, retrieveCount, securityDisabled, RetrieveXPathSchemaRawAction.page(schema, offset, amount))
    this.parameters = parameters
  }

  def setCheckOnlyReadAccess(checkOnlyReadAccess: Boolean): Unit = this.checkOnlyReadAccess = checkOnlyReadAccess

  def setQueryExecutionTimeout(seconds: Integer): Unit = queryExecutionTimeout = seconds

  def setDoNotRestrictResultsBySecurity(doNotRestrict: Boolean): Unit = doNotRestrictResultsBySecurity = doNotRestrict

  override def execute(): IDataTable = {
    val core = context.getSession.getComponent.core
    val request = core.createXPathTextGetRequest()
    request.setQuery(RetrieveXPathSchemaRawAction.fill(xpath, parameters))
    request.setResultType(ResultType.ENTITY)
    request.setRetrievalSchema(schema)
    request.setRetrieveCount(retrieveCount)
    request.setSecurityDisabled(securityDisabled)
    request.setDoNotRestrictResultsBySecurity(doNotRestrictResultsBySecurity)
    if (checkOnlyReadAccess) request.setAccessRightsToRetrieve(RetrieveXPathSchemaRawAction.ReadAccessRight)
    if (queryExecutionTimeout != null) request.setQueryTimeout(queryExecutionTimeout)
    core.retrieveOQLDataTable(context, request)
  }

  /** Runs the retrieval in the caller's thread. */
  def call(): IDataTable = execute()
}

object RetrieveXPathSchemaRawAction {
  /** The read right of a request's access rights (read 1, write 2, create 4, delete 8). */
  val ReadAccessRight = 1

  /** The XPath with its context tokens replaced by their values (quotes doubled, as the tokens stand in XPath strings). */
  def fill(xpath: String, parameters: java.util.Map[String, String]): String =
    parameters.asScala.foldLeft(xpath) { case (query, (token, value)) => query.replace(token, value.replace("'", "''")) }

  private def page(schema: IRetrievalSchema, offset: Int, amount: Int): IRetrievalSchema = {
    schema.setOffset(offset)
    if (amount > 0) schema.setAmount(amount)
    schema
  }
}
