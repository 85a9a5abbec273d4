/*
 * Retrieves XPath results only through the schema holder named in options, asking the reader for
 * plain objects without aggregates; the result is converted and cast the same way as in
 * SchemeDataHandler.
 */
package com.dravivo

import java.util.UUID

import com.dravivo.core.component.ICore
import com.dravivo.core.objectmanagement.SchemeManager
import org.json.JSONObject

import scala.collection.JavaConverters._

class SchemeDataListHandler(
  private val resolver: RuntimeHost,
  private val core: ICore,
  private val schemeManager: SchemeManager
  ) extends ClientAction {
  setNameChecked(ClientKeys.schemeDataListName)

  override def execute(obj: JSONObject): java.util.Map[String, AnyRef] = {
    val options = obj getJSONObject ClientKeys.options
    val fullXPath = obj.getString(ClientKeys.xpath)
    val entityName = JsonHelper.MODULE$.extractName(fullXPath)

    val attributes = options optJSONArray ClientKeys.attributes
    // A missing limit or offset defaults to -1 and is passed on as a long.
    val limit = options.optLong(ClientKeys.limit, -1)
    val offset = options.optLong(ClientKeys.offset, -1)
    // checkAcl comes from the request object itself, not from options, and is false when it is
    // absent.
    val checkAcl = obj optBoolean ClientKeys.checkAcl

    // getString throws when guid is missing, so a schema holder is mandatory here, unlike in
    // SchemeDataHandler.
    val schemaId = options getString ClientKeys.guid
    // UUID.fromString throws IllegalArgumentException for a malformed guid before any retrieval
    // starts.
    val schemaHolder = resolver getSchemaHolder UUID.fromString(schemaId)
    val reader = new XPathResultReader(core, resolver, schemeManager, getContext)

    reader.retrieve(
      schemaHolder, fullXPath, schemaId, entityName, attributes, offset,
      limit, checkAcl, hasAggregates = false, plainObjects = true) }.asJava.asInstanceOf[java.util.Map[String, AnyRef]]

}
