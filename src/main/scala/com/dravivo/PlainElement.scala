/*
 * Concrete DataSource subclass with no members; both constructors only forward.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement
import java.util.UUID

class PlainElement(uuid: UUID, element: ModelElement) extends DataSource(uuid, element) {
  def this(element: ModelElement) = this(null, element)
}
