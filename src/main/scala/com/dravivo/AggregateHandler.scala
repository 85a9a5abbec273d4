/*
 * Answers an XPath aggregate request: the query and a result type are read from the JSON, and the
 * aggregate computed by the core is returned in a one-entry map as an integer or a double.
 */
package com.dravivo

import com.dravivo.core.component.ICore
import com.dravivo.webui.WebUIException
import org.json.JSONObject

import scala.collection.JavaConversions._

class AggregateHandler(private val core: ICore) extends ClientAction {
  setNameChecked(ClientKeys.aggregateName)

  override def execute(obj: JSONObject): java.util.Map[String, AnyRef] = {
    val xpathQuery = obj.getString(ClientKeys.xpath)
    val resultType = obj.getString(ClientKeys.resultType)

    // Only the exact strings "integer" and "float" are accepted; anything else, including another
    // letter case, raises a WebUIException.
    if (resultType == "integer")
      Map(ClientKeys.aggregateValue -> core.retrieveXPathQueryAggregate(getContext, xpathQuery))
    else if (resultType == "float") {
      val value = core.retrieveXPathQueryAggregateDouble(getContext, xpathQuery)
      // A null double becomes the Integer 0, so the float branch can also answer with an integer.
      if (value == null)
        Map(ClientKeys.aggregateValue -> (0: Integer))
      else
        Map(ClientKeys.aggregateValue -> value)
    } else
      throw new WebUIException("Unknown resulttype for XPath aggregate function: '" + resultType + "'")
  }

}
