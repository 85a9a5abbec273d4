/*
 * Reads an XPath and retrieval options from the request and hands them to an XPathResultReader
 * built for the current context. A non-empty guid in the options picks retrieval through that
 * schema holder; otherwise the options themselves describe the retrieval. The reader's Scala map
 * is converted and cast to the Java map the action returns.
 */
package com.dravivo

import java.util.UUID

import com.dravivo.core.component.ICore
import com.dravivo.core.objectmanagement.SchemeManager
import org.json.JSONObject

import scala.collection.JavaConverters._

class SchemeDataHandler(
  private val resolver: RuntimeHost,
  private val core: ICore,
  private val schemeManager: SchemeManager
  ) extends ClientAction {
  setNameChecked(ClientKeys.schemeDataName)

  override def execute(obj: JSONObject): java.util.Map[String, AnyRef] = {
    val options = obj getJSONObject ClientKeys.options
    val fullXPath = obj.getString(ClientKeys.xpath)
    val entityName = JsonHelper.MODULE$.extractName(fullXPath)

    val attributes = options optJSONArray ClientKeys.attributes
    val limit = options.optLong(ClientKeys.limit, -1)
    val offset = options.optLong(ClientKeys.offset, -1)
    // checkAcl is read from the request object itself, not from options, and is false when it is
    // absent.
    val checkAcl = obj optBoolean ClientKeys.checkAcl

    val reader = new XPathResultReader(core, resolver, schemeManager, getContext)

    // optString yields an empty string for a missing key, so the isEmpty guard is what sends such
    // requests to the JSON-based branch. Only the schema-holder branch honours includeChildren.
    Option(options optString ClientKeys.guid) match {
      case Some(schemaId) if !schemaId.isEmpty =>
        val schemaHolder = resolver.getSchemaHolder(UUID fromString schemaId)

        // plainObjects is passed as false here, while SchemeDataListHandler passes true.
        reader.retrieve(
          schemaHolder, fullXPath, schemaId, entityName, attributes, offset, limit,
          checkAcl, (obj optBoolean ClientKeys.includeChildren), false)
      case _ =>
        reader.retrieveFromJson(
          options, fullXPath, entityName, attributes, offset, limit, checkAcl)
    }
  }.asJava.asInstanceOf[java.util.Map[String, AnyRef]]

}
