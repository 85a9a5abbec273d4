package com.dravivo

import java.util.UUID

import scala.collection.mutable

import com.dravivo.core.component.ICore

/**
 * A factory that converts the indexed element table to a map from ids to
 * [[SchemaHolder]] instances.
 */
object NodeMapFactory {

  /**
   * Given a table mapping ids to indexed elements,
   * build a new table mapping those ids to schema holders.
   *
   * @param indexedElementTable Table mapping id to indexed element.
   * @return table mapping indexed element id to schema holder.
   */
  def buildNodes(host: RuntimeHost, core: ICore, indexedElementTable: mutable.Map[UUID, IndexedElement]): Map[UUID, SchemaHolder] = {
    // Delegates entirely to AttributePathMapFactory; the mutable input table goes in and an immutable map
    // comes back.
    AttributePathMapFactory.MODULE$.createPathMap(host, core, indexedElementTable)
  }
}
