package com.dravivo.util.paths

/**
 * A path from a start meta object over associations to an end meta object, its parts separated by
 * "/", e.g. "A.Order/A.Order_Customer/A.Customer".
 */
class MetaObjectPath(path: String) {
  private val names: Array[String] = path.split("/")

  /** True when the path leaves its start object over at least one association. */
  def isReferencePath: Boolean = names.length > 1

  /** The path without its end meta object name: the example above gives "A.Order/A.Order_Customer". */
  def getAllButEndMetaObjectName: String = names.dropRight(1).mkString("/")

  override def toString: String = path
}
