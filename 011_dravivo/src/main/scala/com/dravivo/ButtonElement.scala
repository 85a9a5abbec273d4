/*
 * Concrete client element with no settings of its own; both constructors only forward to
 * ClientBaseElement.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement
import java.util.UUID

class ButtonElement(uuid: UUID, element: ModelElement) extends ClientBaseElement(uuid, element) {
  def this(element: ModelElement) = this(null, element)
}
