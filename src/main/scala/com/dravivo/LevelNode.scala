package com.dravivo

import com.dravivo.core.component.ICore
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema

/**
 * A schema holder that also carries the page size of
 * the list view it was built for.
 */
class LevelNode (core: ICore, schema: IRetrievalSchema, extended: Boolean, pageSize: Int, name:String) 
  extends SchemaHolder(core, schema, name, extended) {

  /**
   * Returns the stored page size, which LevelNodeBuilder fills from the list view.
   */
  def getPageSize(): Int = pageSize
}
