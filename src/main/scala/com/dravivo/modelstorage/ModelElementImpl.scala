package com.dravivo.modelstorage

import java.util.UUID

/** A model element created with a known id; a null id keeps the one the element made itself. */
abstract class ModelElementImpl(uuid: UUID, container: ModelElement) extends ModelElement(container) {
  setId(uuid)
}
