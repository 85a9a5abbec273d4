/*
 * Abstract button root over ModelElementImpl; the one-argument constructor passes null as the
 * UUID.
 */
package com.dravivo

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl}
import java.util.UUID

abstract class ButtonElement(uuid: UUID, element: ModelElement) extends ModelElementImpl(uuid, element) {
  def this(element: ModelElement) = this(null, element)

}
