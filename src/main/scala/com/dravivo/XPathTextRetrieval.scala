/*
 * Turns an XPath get request into a retrieve request: the request's settings are copied into a new
 * SelectQueryResult, whose query is what the parser makes of the XPath text.
 */
package com.dravivo

import com.dravivo.core.component.ICore
import com.dravivo.systemwideinterfaces.connectionbus.QueryParser
import com.dravivo.systemwideinterfaces.connectionbus.requests.types.IXPathTextGetRequest
import com.dravivo.systemwideinterfaces.core.IContext

/** A get request by an XPath query ("//Mod.Entity[constraint]"). */
class XPathTextRetrieval(core: ICore, queryParser: QueryParser) extends TextRetrieval with IXPathTextGetRequest {
  override def toRetrieveRequest(context: IContext): RetrieveRequest = {
    val result = new SelectQueryResult
    GetRequestBase.copyRequest(this, result)
    // Set after the copy, so this parsed query is the one the result holds.
    result.setQuery(queryParser.parseXPathQuery(core, getQuery))
    result
  }

  override def toTraceString: String = null
}
