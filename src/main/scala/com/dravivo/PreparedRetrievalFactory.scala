/*
 * Forwards to RetrievalIndexer.createRetrievals, turning the indexed id map into prepared
 * retrievals keyed by id.
 */
package com.dravivo

import java.util.UUID

import com.dravivo.core.component.ICore

object PreparedRetrievalFactory {
  def createRetrievals(registry: ContextRegistry, core: ICore,
    map: scala.collection.mutable.Map[UUID, QualifiedElement]): Map[UUID, PreparedRetrieval] =
    RetrievalIndexer.createRetrievals(registry, core, map)
}
