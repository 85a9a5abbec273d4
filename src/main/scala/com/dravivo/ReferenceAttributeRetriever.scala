package com.dravivo

import com.dravivo.core.component.ICore
import com.dravivo.systemwideinterfaces.DravivoRuntimeException
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema

import scala.annotation.tailrec

class ReferenceAttributeRetriever(m: MappingModel, core: ICore)
  extends AbstractRetriever(m, core) {

  override def createRetrieval(schema: IRetrievalSchema, n: RetrievalRequest,
                               selector: Boolean): Retrieval = {
    var schema_ = schema
    // Distinct and the Retrieval apply to the leaf schema found here, not the schema passed in;
    // the container id is used only in the error message.
    schema_ = findLeafSchema(schema_, n.container.getId.toString)
    n.container match {
      case _: MultiObjectContainer =>
        // only apply a distinct filter if there is a possibility that duplicates will be retrieved.
        schema_.setDistinct(true)
      case _ =>
    }
    new Retrieval(core, schema_, n.options, selector)
  }

  // Follows the single association chain down to the schema that holds the attribute.
  @tailrec
  private def findLeafSchema(schema: IRetrievalSchema, s: String): IRetrievalSchema = {
    val metaAssociationSchemas = schema.getMetaAssociationSchemas
    metaAssociationSchemas.size match {
      case 0 =>
        schema
      case 1 =>
        findLeafSchema(metaAssociationSchemas.get(0).getRetrievalSchema, s)
      // Two or more associations give no single path to follow, so this throws.
      case _ =>
        throw new DravivoRuntimeException("Invalid schema for reference attribute path container with id '" + s + "'")
    }
  }
}
