package com.dravivo.model.projects

import java.util.UUID

import com.dravivo.modelstorage.{ModelElementImpl, ModelElement}

/** A document of the project itself rather than of a module, such as its settings or navigation. */
abstract class ModelProjectDocument(uuid: UUID, container: ModelElement) extends ModelElementImpl(uuid, container) {
  def this(container: ModelElement) = this(null, container)
}
