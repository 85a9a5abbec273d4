/*
 * Keeps a schema, a key and an expandRefs flag. When the flag is set, the schema goes once through
 * SchemaHelper at construction, and createSchemaCopy fills a newly created schema from that result
 * on each call.
 */
package com.dravivo

import com.dravivo.core.component.ICore
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema

class PreparedRetrieval(core: ICore, schema: IRetrievalSchema, key: String, expandRefs: Boolean) {

  val getSchema = schema
  val getKey = key
  val isExpandRefs = expandRefs

  private val getEffectiveSchema = if (isExpandRefs) SchemaHelper.createSchema(core, getSchema) else getSchema

  def createSchemaCopy = {
    val schemaCopy = core.createRetrievalSchema()
    schemaCopy.copyFrom(getEffectiveSchema)
    schemaCopy
  }
}
