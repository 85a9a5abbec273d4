/*
 * Concrete ButtonWidgetBase subclass with no members of its own; both constructors only forward.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement
import java.util.UUID

class PlainButton(uuid: UUID, element: ModelElement) extends ButtonWidgetBase(uuid, element) {
  def this(element: ModelElement) = this(null, element)
}
