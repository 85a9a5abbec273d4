/*
 * Concrete ClientBaseElement with no members of its own; both constructors only forward.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement
import java.util.UUID

class LinkElement(uuid: UUID, element: ModelElement) extends ClientBaseElement(uuid, element) {
  def this(element: ModelElement) = this(null, element)
}
