/*
 * Abstract model element base whose one-argument constructor leaves the UUID null.
 */
package com.dravivo

import modelstorage._
import java.util.UUID

abstract class ModelElementBase(uuid: UUID, element: ModelElement) extends ModelElementImpl(uuid, element) {
  def this(element: ModelElement) = this(null, element)

}
