/*
 * Answers a client request for aggregate values of one meta object. It looks up the aggregate
 * definitions for the request's identifier and adds them to a fresh retrieval schema, then runs a
 * raw XPath retrieval. It returns one value per aggregate, in the same order, under the aggregate
 * result key.
 */
package com.dravivo

import com.dravivo.ClientKeys._
import com.dravivo.core.component.ICore
import org.json.JSONObject

import java.util.{Map => JMap}
import scala.collection.JavaConverters._

class AggregateRetrievalHandler(core: ICore, runtimeHolder: RuntimeHost) extends ClientAction {

  setActionName(aggregateRetrievalAction)

  def execute(json: JSONObject): JMap[String, AnyRef] = {

    val metaObjectName = json.getString(metaObjectKey)
    val identifier = json.getString(identifierKey)
    val schema = core.createRetrievalSchema()

    val aggregates = JsonHelper.MODULE$.getAggregates(runtimeHolder, identifier)

    schema.addAggregateRowDefinition(JsonHelper.MODULE$.toMap(aggregates))

    schema.setMetaObjectName(JsonHelper.MODULE$.extractName(metaObjectName))
    schema.setAssociationDepth(-1) // want all associations

    val results = core.retrieveXPathSchemaRaw(getContext, metaObjectName, false, schema)

    // The values are read from the last row of the result only.
    val result = results.getRows.get(results.getRowCount - 1)

    // The first element of each aggregate tuple is the column name used to read that value; each
    // value is cast to Number.
    val values = aggregates.map { tuple =>
      result.getValue(getContext, tuple._1).asInstanceOf[Number]
    }

    Map[String, AnyRef](
      aggregateResultKey -> values
    ).asJava
  }
}
