/*
 * Forwards schema creation to SchemaHelper.createSchema with the same core and schema.
 */
package com.dravivo

import com.dravivo.core.component.ICore
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema

object RetrievalSchemaFactory {
  def createSchema(core: ICore, schema: IRetrievalSchema): IRetrievalSchema =
    SchemaHelper.createSchema(core, schema)
}
