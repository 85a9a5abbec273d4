/*
 * Concrete ClientBaseElement with no members; ControlBarSettings holds one of these as its search
 * button.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement
import java.util.UUID

class SearchButtonElement(uuid: UUID, element: ModelElement) extends ClientBaseElement(uuid, element) {
  def this(element: ModelElement) = this(null, element)
}
