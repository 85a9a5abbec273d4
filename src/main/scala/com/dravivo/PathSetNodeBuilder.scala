/*
 * Builds PathSetNode holders that carry only those collected paths of the element whose meta
 * object path is a reference path, with duplicates removed by the set.
 */
package com.dravivo

import com.dravivo.core.component.ICore
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema

class PathSetNodeBuilder(pathFinder: PathCollector, core2: ICore) extends RetrievalSchemaBuilder(pathFinder, core2) {
  def createPathSetNode(schema: IRetrievalSchema, indexed: IndexedElement, extended: Boolean) = {
    val paths = for {
      // The paths come from the builder's per-element cache, so this filters the same list that
      // buildNode used.
      path <- pathsOf(indexed.getElement) if path.getMetaObjectPath.isReferencePath // only retain reference paths
    } yield path
    new PathSetNode(core2, schema, extended, indexed.getQualifiedName, paths.toSet)
  }

  override def createNode(schema: IRetrievalSchema, indexed: IndexedElement, extended: Boolean): SchemaHolder = {
    createPathSetNode(schema, indexed, extended)
  }
}
