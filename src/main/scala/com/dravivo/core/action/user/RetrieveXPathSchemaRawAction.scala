package com.dravivo.core.action.user

import com.dravivo.core.actionmanagement.CoreAction
import com.dravivo.systemwideinterfaces.connectionbus.data.IDataTable
import com.dravivo.systemwideinterfaces.connectionbus.requests.{IRetrievalSchema, ResultType}
import com.dravivo.systemwideinterfaces.core.IContext

/**
 * Retrieves the raw rows (data table) of an XPath query with a retrieval schema, optionally with the
 * total count, read access only, a query timeout, or not restricted by security.
 */
class RetrieveXPathSchemaRawAction(context: IContext, xpath: String, retrieveCount: Boolean, securityDisabled: Boolean,
                                   schema: IRetrievalSchema) extends CoreAction[IDataTable](context) {
  private var checkOnlyReadAccess = false
  private var queryExecutionTimeout: Integer = _
  private var doNotRestrictResultsBySecurity = false

  def setCheckOnlyReadAccess(checkOnlyReadAccess: Boolean): Unit = this.checkOnlyReadAccess = checkOnlyReadAccess

  def setQueryExecutionTimeout(seconds: Integer): Unit = queryExecutionTimeout = seconds

  def setDoNotRestrictResultsBySecurity(doNotRestrict: Boolean): Unit = doNotRestrictResultsBySecurity = doNotRestrict

  override def execute(): IDataTable = {
    val core = context.getSession.getComponent.core
    val request = core.createXPathTextGetRequest()
    request.setQuery(xpath)
    request.setResultType(ResultType.RAW)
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
}
