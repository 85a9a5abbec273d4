package com.dravivo.core.action.user

import com.dravivo.core.actionmanagement.CoreAction
import com.dravivo.systemwideinterfaces.connectionbus.requests.{IRetrievalSchema, ResultType}
import com.dravivo.systemwideinterfaces.core.IContext

/** The value of an aggregate XPath query ("COUNT(//Module.Entity[...])") as a number; 0 when there is none. */
class RetrieveXPathAggregateSchemaAction(context: IContext, xpath: String, schema: IRetrievalSchema, securityDisabled: Boolean)
  extends CoreAction[java.lang.Long](context) {
  private var queryExecutionTimeout: Integer = _
  private var parameters: java.util.Map[String, String] = java.util.Collections.emptyMap()

  def setQueryExecutionTimeout(seconds: Integer): Unit = queryExecutionTimeout = seconds

  /** The values of the XPath's context tokens (token text -> value), filled in as the row queries get them. */
  def setParameters(parameters: java.util.Map[String, String]): Unit = this.parameters = parameters

  override def execute(): java.lang.Long = {
    val core = context.getSession.getComponent.core
    val request = core.createXPathTextGetRequest()
    request.setQuery(RetrieveXPathSchemaRawAction.fill(xpath, parameters))
    request.setResultType(ResultType.RAW)
    request.setRetrievalSchema(schema)
    request.setSecurityDisabled(securityDisabled)
    if (queryExecutionTimeout != null) request.setQueryTimeout(queryExecutionTimeout)
    val rows = core.retrieveOQLDataTable(context, request).getRows
    if (rows.isEmpty) 0L else rows.get(0).getValue[AnyRef](context, 0) match {
      case null => 0L
      case n: Number => n.longValue
    }
  }
}
