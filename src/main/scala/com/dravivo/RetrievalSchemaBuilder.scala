package com.dravivo

import java.util.UUID

import scala.collection.JavaConverters._
import scala.collection.mutable

import com.dravivo.core.component.ICore
import com.dravivo.modelstorage.ModelElement
import com.dravivo.systemwideinterfaces.connectionbus.requests.IMetaAssociationSchema
import com.dravivo.systemwideinterfaces.connectionbus.requests.IRetrievalSchema
import com.dravivo.util.paths.AttributePath
import com.dravivo.util.paths.MetaObjectPathStep

/**
  * Builds nodes whose retrieval schemas are made up of the paths
  * found by a path collector.
  */
abstract class RetrievalSchemaBuilder(pathFinder: PathCollector, val core: ICore) {
  /**
    * Paths are cached per element id, so repeated lookups for the same
    * element reuse the collected list.
    */
  private val pathCache = new mutable.HashMap[UUID, List[AttributePath]]

  /**
    * Construct a node from paths collected from the given element.
    * Subclasses may override the `createNode` function to create
    * a particular type of node that they support.
    * @param indexed The indexed element to build a node from.
    * @return a node with a retrieval schema made up of the collected paths.
    */
  def buildNode(indexed : IndexedElement): SchemaHolder = {
    // Set once any collected path ends in a virtual attribute and never reset; it reaches
    // createNode as the extended flag.
    var virtualFound = false
    // All paths merge into this one root schema, so paths through the same association share a
    // child schema.
    val schema = newRetrievalSchema
    pathsOf(indexed.getElement).foreach { path =>
      addPath(schema, path)

      // Once a virtual attribute is found, later paths skip the meta primitive lookup.
      if (!virtualFound) {
        virtualFound = path.getMetaPrimitive(core).isVirtual
      }
    }

    createNode(schema, indexed, virtualFound)
  }

  /**
  * Create the node for a built schema. Subclasses override this method
  * to instantiate nodes of the correct type for that subclass.
  * @param schema the schema to use for this node.
  * @param indexed the indexed element this node is created for.
  * @param extended whether any of the collected attributes is virtual.
  */
  def createNode(schema: IRetrievalSchema, indexed: IndexedElement, extended: Boolean): SchemaHolder = {
    new SchemaHolder(core, schema, indexed.getQualifiedName, extended)
  }

  /** Return a list of collected paths to attributes that are relevant
   *  to the current model element. Memoizes to the path cache.
   */
  def pathsOf(element: ModelElement): List[AttributePath] = {
    // The cache is keyed by element id alone, so any element with a cached id gets the stored list
    // without asking the path collector again.
    pathCache.get(element.getId) match {
      case Some(list) => list
      case None => {
        val list = pathFinder.pathsOf(element)
        pathCache.put(element.getId, list)
        list
      }
    }
  }


  /**
   * Add a single attribute path to the retrieval schema. This may require
   * multiple association schemas to be created as instructed by the
   * path's MetaObjectPath.
   * @param path the attribute path to be added to this schema.
   */
  def addPath(schema: IRetrievalSchema, path: AttributePath): Unit = {
    val metaObjectPath = path.getMetaObjectPath
    // Each path sets the root's meta object name again, so the root ends up named after the last
    // path's start object.
    schema.setMetaObjectName(metaObjectPath.getStartMetaObjectName)
    addPathSteps(metaObjectPath.getSteps.asScala.toList, schema, path.getAttributeName)
  }

  /**
   * Descend into the schema along the path steps, and add the
   * final attribute to the final schema.
   */
  private def addPathSteps(steps: List[MetaObjectPathStep], schema: IRetrievalSchema, attributeName: String): Unit = {
    // With no steps, the attribute is added to the root schema itself.
    var schemaRef = schema
    steps.foreach { step =>
      schemaRef = findOrCreateSchema(schemaRef, step.getAssociationName, step.getMetaObjectName)
    }
    schemaRef.addMetaPrimitiveName(attributeName)
  }

  /**
   * Find the retrieval schema for the given child meta association,
   * or create it if it does not exist.
   */
  def findOrCreateSchema(schema: IRetrievalSchema, associationName: String, metaObjectName: String): IRetrievalSchema = {
    // Reusing a matching child keeps paths through the same association from creating duplicate
    // branches.
    schema.getMetaAssociationSchemas.asScala find { candidate =>
      matchesAssociation(candidate, associationName, metaObjectName)
    } match {
      case Some(found) => found.getRetrievalSchema
      case None => createAssociationSchema(schema, associationName, metaObjectName)
    }
  }

  /**
   * Check whether the given association schema is defined for the
   * given association/meta object pair.
   */
  def matchesAssociation(schema: IMetaAssociationSchema, associationName: String, metaObjectName: String): Boolean = {
    // Both the association name and the target object must match, so one association reached with
    // different target objects gets separate children.
    schema.getMetaAssociationName.equals(associationName) &&
    schema.getRetrievalSchema.getMetaObjectName.equals(metaObjectName)
  }

  /**
   * Create, attach, and return an association schema to the given schema.
   */
  private def createAssociationSchema(schema: IRetrievalSchema, associationName: String, metaObjectName: String): IRetrievalSchema = {
    // Children come from the same factory as the root, so they also have no association depth
    // limit.
    val childSchema = newRetrievalSchema
    childSchema.setMetaObjectName(metaObjectName)
    schema.addMetaAssociationSchema(core.createMetaAssociationSchema(associationName, childSchema))
    childSchema
  }

  /**
   * Create an empty retrieval schema, set up for unlimited association depth.
   */
  private def newRetrievalSchema: IRetrievalSchema = {
    val schema = core.createRetrievalSchema
    schema.setAssociationDepth(-1) // unlimited
    schema
  }

}
