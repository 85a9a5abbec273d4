/*
 * Builds LevelNode holders for list views. The indexed element is cast to ListView, throwing
 * ClassCastException otherwise, and its page size value is stored with the schema and qualified
 * name.
 */
package com.dravivo

import com.dravivo.core.component.ICore
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema

class LevelNodeBuilder(pathFinder: PathCollector, core5: ICore) extends RetrievalSchemaBuilder(pathFinder, core5) {

  def createLevelNode(schema: IRetrievalSchema, indexed: IndexedElement, extended: Boolean) = {
    val listView = indexed.getElement.asInstanceOf[ListView]
    new LevelNode(core5, schema, extended, listView.getPageSizeValue, indexed.getQualifiedName)
  }

  override def createNode(schema: IRetrievalSchema, indexed: IndexedElement, extended: Boolean): SchemaHolder = {
    createLevelNode(schema, indexed, extended)
  }
}
