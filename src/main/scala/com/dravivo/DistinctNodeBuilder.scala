/*
 * Builds a schema holder for an indexed element by walking the built retrieval schema down its
 * chain of single association schemas. When the element is a ValueWidget, it marks the schema at
 * the end of that chain as distinct.
 */
package com.dravivo

import com.dravivo.core.component.ICore
import com.dravivo.systemwideinterfaces.DravivoRuntimeException
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema

class DistinctNodeBuilder(pathFinder: PathCollector, core6: ICore) extends RetrievalSchemaBuilder(pathFinder, core6) {

  override def createNode(schema: IRetrievalSchema, indexed: IndexedElement, extended: Boolean): SchemaHolder = {
    val target = followSingleAssociation(schema, indexed.getElement.getId.toString)
    // Only ValueWidget elements get distinct retrieval, but every element's holder wraps the end
    // of the chain rather than the root schema.
    if (indexed.getElement.isInstanceOf[ValueWidget]) {
      target.setDistinct(true)
    }
    new SchemaHolder(core6, target, indexed.getQualifiedName, extended)
  }

  /**
   * Follow the chain of single association schemas to its end;
   * a schema with more than one association is invalid here.
   */
  private def followSingleAssociation(schema: IRetrievalSchema, containerId: String): IRetrievalSchema = {
    val metaAssociationSchemas = schema.getMetaAssociationSchemas

    // With zero associations the walk stops here. For example, root -> A -> B with one association
    // each returns B. Two or more associations at any level throw, naming the element id.
    metaAssociationSchemas.size match {
      case 0 => schema
      case 1 => followSingleAssociation(metaAssociationSchemas.get(0).getRetrievalSchema, containerId)
      case _ => throw new DravivoRuntimeException("Invalid schema for reference attribute path container with id '" + containerId + "'")
    }
  }
}
