package com.dravivo

import com.dravivo.core.component.ICore
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema
import com.dravivo.util.paths.AttributePath

/**
 * A schema holder that also keeps a set of attribute paths,
 * such as the paths that run through an association.
 */
class PathSetNode (core: ICore, schema:IRetrievalSchema, extended:Boolean, name: String, paths: Set[AttributePath]) 
  extends SchemaHolder(core, schema, name, extended) {

  /**
   * Returns the stored attribute path set.
   */
  def getPaths(): Set[AttributePath] = paths
}
