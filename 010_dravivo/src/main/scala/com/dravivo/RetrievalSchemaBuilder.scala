/*
 * Turns a model element's attribute paths into a tree of retrieval schemas and wraps that tree in
 * a PreparedRetrieval. buildRetrieval fetches the paths through the per-id cache and merges each
 * path into one root schema by walking its association steps. It also records whether any path
 * ends in a virtual primitive. Nested schemas are found or created per step, so paths that share a
 * prefix share one branch.
 */
package com.dravivo

import com.dravivo.core.component.ICore
import com.dravivo.systemwideinterfaces.connectionbus.requests.IMetaAssociationSchema
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema
import com.dravivo.util.paths.AttributePath

import java.util.UUID
import scala.collection.JavaConversions._

// Builds retrieval schemas from the attribute paths of model elements; resolved paths are cached per element id
abstract class RetrievalSchemaBuilder(pathResolver: PathResolver, val core: ICore) {
  /**
   * Filled on the first lookup for each element id and never cleared, so later changes to an
   * element's paths are not seen.
   */
  private val pathCache = scala.collection.mutable.HashMap[UUID, List[AttributePath]]()

  def buildRetrieval(t: QualifiedElement) = {
    var virtualFlag = false
    val schema = createRootSchema()

    for (path <- getAttributePaths(t.element)) {
      addAttributePath(schema, path)
      if (!virtualFlag) {
        // Once any path's primitive is virtual, the flag stays true and later paths are not
        // checked. The result becomes expandRefs.
        virtualFlag = path.getMetaPrimitive(core).isVirtual()
      }
    }

    createPreparedRetrieval(schema, t, virtualFlag)
  }

  def createPreparedRetrieval(schema: IRetrievalSchema, t: QualifiedElement, expandRefs: Boolean) = new PreparedRetrieval(core, schema, t.qualifiedName, expandRefs)

  def getAttributePaths(element: com.dravivo.modelstorage.ModelElement): List[AttributePath] = {
    pathCache.get(element.getId()) match {
      case Some(x) => x
      case None =>
        val list = pathResolver.resolvePaths(element)
        pathCache.put(element.getId(), list)
        list
    }
  }

  def addAttributePath(schema: IRetrievalSchema, path: AttributePath): Unit = {
    val metaObjectPath = path.getMetaObjectPath()

    // This runs for every path, so if the paths start at different meta objects, the root ends up
    // named after the last one.
    schema.setMetaObjectName(metaObjectPath.getStartMetaObjectName())

    addPathSteps(metaObjectPath.getSteps().toList, schema, path.getAttributeName())
  }

  private def addPathSteps(steps: List[com.dravivo.util.paths.MetaObjectPathStep],
    schema: IRetrievalSchema, attributeName: String): Unit = {
    var current = schema
    // For steps (a to X, b to Y) and attribute name, current moves from the root to the X schema
    // under a, then to the Y schema under b, and name is added there. A path with no steps adds
    // its attribute to the root.
    for (step <- steps) {
      current = findOrCreateAssociation(current, step.getAssociationName(),
        step.getMetaObjectName())
    }
    current.addMetaPrimitiveName(attributeName)
  }

  def findOrCreateAssociation(schema: IRetrievalSchema,
    associationName: String, metaObjectName: String): IRetrievalSchema = {

    schema.getMetaAssociationSchemas().find(matchesAssociation(_, associationName, metaObjectName)) match {
      case Some(x) => x.getRetrievalSchema()
      case None    => createAssociation(schema, associationName, metaObjectName)
    }
  }

  def matchesAssociation(schema: IMetaAssociationSchema, associationName: String, metaObjectName: String): Boolean =
    schema.getMetaAssociationName().equals(associationName) && schema.getRetrievalSchema().getMetaObjectName().equals(metaObjectName)

  private def createAssociation(schema: IRetrievalSchema,
    associationName: String, metaObjectName: String) = {
    val schema1 = createRootSchema()

    schema1.setMetaObjectName(metaObjectName)
    schema.addMetaAssociationSchema(core.createMetaAssociationSchema(associationName, schema1))
    schema1
  }

  private def createRootSchema() = {
    val schema = core.createRetrievalSchema()
    schema.setAssociationDepth(-1)
    schema
  }
}
