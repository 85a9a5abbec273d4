package com.dravivo.util.paths

import java.util

import scala.collection.JavaConverters._

/**
 * A path from a start meta object over associations to an end meta object, its parts separated by
 * "/", e.g. "A.Order/A.Order_Customer/A.Customer": the start object, then one step (association,
 * object) per association followed.
 */
class MetaObjectPath(path: String) {
  private val names: Array[String] = if (path == null || path.isEmpty) Array.empty else path.split("/")

  /** True when the path leaves its start object over at least one association. */
  def isReferencePath: Boolean = names.length > 1

  /** The path without its end meta object name: the example above gives "A.Order/A.Order_Customer". */
  def getAllButEndMetaObjectName: String = names.dropRight(1).mkString("/")

  def getStartMetaObjectName: String = names.headOption.orNull

  def getEndMetaObjectName: String = names.lastOption.orNull

  /** The steps after the start object: the example above gives one, (A.Order_Customer, A.Customer). */
  def getSteps: util.List[MetaObjectPathStep] =
    names.drop(1).grouped(2).collect { case Array(association, obj) => new MetaObjectPathStep(association, obj) }.toSeq.asJava

  /** The associations of the steps: the example above gives "A.Order_Customer". */
  def getAssociationPath: String = getSteps.asScala.map(_.getAssociationName).mkString("/")

  /** The steps as an XPath from the start object: the example above gives "A.Order_Customer/A.Customer". */
  def getStepsPath: String = names.drop(1).mkString("/")

  override def toString: String = path
}
