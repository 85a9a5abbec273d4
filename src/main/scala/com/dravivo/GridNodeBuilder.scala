/*
 * Builds GridNode holders. The element is cast to GridBase, which throws ClassCastException if it
 * is some other type. Its cached paths are passed as a Java list, in the order GridNode pairs with
 * the grid's columns.
 */
package com.dravivo

import scala.collection.JavaConverters._

import com.dravivo.core.component.ICore
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema

class GridNodeBuilder(pathFinder: PathCollector, core3: ICore) extends RetrievalSchemaBuilder(pathFinder, core3) {

  def createGridNode(schema: IRetrievalSchema, indexed: IndexedElement, extended: Boolean) = {
    val grid = indexed.getElement.asInstanceOf[GridBase]
    new GridNode(
      core3,
      schema,
      pathsOf(grid).asJava,
      indexed.getQualifiedName,
      extended,
      grid)
  }

  override def createNode(schema: IRetrievalSchema, indexed: IndexedElement, extended: Boolean): SchemaHolder = {
    createGridNode(schema, indexed, extended)
  }
}
