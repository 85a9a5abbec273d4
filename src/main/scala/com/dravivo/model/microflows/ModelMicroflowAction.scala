package com.dravivo.model.microflows

import java.util.UUID

import com.dravivo.modelstorage.{ModelElementImpl, ModelElement}

/** The model of one action of a microflow activity; each kind of action is a subclass. */
abstract class ModelMicroflowAction(uuid: UUID, container: ModelElement) extends ModelElementImpl(uuid, container) {
  def this(container: ModelElement) = this(null, container)
}
