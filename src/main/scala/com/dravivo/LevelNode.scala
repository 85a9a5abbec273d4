package com.dravivo

import com.dravivo.core.component.ICore
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema

/**
 * A schema holder that also carries an integer level taken from
 * the list view it was built for.
 */
class LevelNode (core: ICore, schema: IRetrievalSchema, extended: Boolean, level: Int, name:String) 
  extends SchemaHolder(core, schema, name, extended) {

  /**
   * Returns the stored level, which LevelNodeBuilder fills from the list view's page size.
   */
  def getEffectiveSchema(): Int = level
}
