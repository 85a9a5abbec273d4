/*
 * Builds MultiNode holders. The indexed element is cast to GridCell without a check, and the cell
 * is passed on so its selection mode and dimensions are read at construction.
 */
package com.dravivo

import com.dravivo.core.component.ICore
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema

class MultiNodeBuilder(pathFinder: PathCollector, core4: ICore) extends RetrievalSchemaBuilder(pathFinder, core4) {

  def createMultiNode(schema: IRetrievalSchema, indexed: IndexedElement, extended: Boolean) = {
    val cell = indexed.getElement.asInstanceOf[GridCell]
    new MultiNode(core4, schema, indexed.getQualifiedName, extended, cell)
  }

  override def createNode(schema: IRetrievalSchema, indexed: IndexedElement, extended: Boolean): SchemaHolder = {
    createMultiNode(schema, indexed, extended)
  }
}
