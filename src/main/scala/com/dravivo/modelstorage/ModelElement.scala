package com.dravivo.modelstorage

import java.util.UUID

/**
 * Base of every element of the application model. The model store creates an element with its
 * container and then fills the fields that carry a [[ModelProperty]]. Every element has an id: the
 * stored one when the store sets it, else one made when the element is created.
 */
abstract class ModelElement(container: ModelElement) {
  private[this] var elementId: UUID = UUID.randomUUID()

  def getId(): UUID = elementId

  def getContainer(): ModelElement = container

  private[modelstorage] def setId(id: UUID): Unit = if (id != null) elementId = id
}
