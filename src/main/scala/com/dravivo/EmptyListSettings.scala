/*
 * SearchComponent subclass with no members of its own; both constructors only forward.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement
import java.util.UUID

class EmptyListSettings(uuid: UUID, element: ModelElement) extends SearchComponent(uuid, element) {
  def this(element: ModelElement) = this(null, element)
}
