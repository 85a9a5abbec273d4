/*
 * Resolving is a copy: the caller gets the result of RetrievalSchemaUtil.copySchema, built with
 * the given core.
 */
package com.dravivo

import com.dravivo.core.component.ICore
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema

/**
 * Entry point that forwards to RetrievalSchemaUtil.copySchema unchanged.
 */
object SchemaResolver {

  def resolve(core: ICore, unresolved: IRetrievalSchema): IRetrievalSchema = {
    RetrievalSchemaUtil.MODULE$.copySchema(core, unresolved)
  }
}
