/*
 * Holds a named retrieval schema and hands out a fresh copy of it on each createSchema call. An
 * extended holder copies the schema once at construction through RetrievalSchemaUtil and makes its
 * copies from that instead.
 */
package com.dravivo

import com.dravivo.core.component.ICore
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema

class SchemaHolder(private val core: ICore, private val schema: IRetrievalSchema, private val name: String, private val extended: Boolean) {
  private val effectiveSchema = if (extended) RetrievalSchemaUtil.MODULE$.copySchema(core, schema)
  else schema

  def getSchema: IRetrievalSchema = schema

  def getName: String = name

  def isExtended: Boolean = extended

  private def getEffectiveSchema: IRetrievalSchema = effectiveSchema

  def createSchema: IRetrievalSchema = {
    val schema = core.createRetrievalSchema
    schema.copyFrom(getEffectiveSchema)
    schema
  }
}
