/*
 * Concrete MenuWidget adding no members, so its only setting is the inherited menu source.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement
import java.util.UUID

class MenuItemBase(uuid: UUID, element: ModelElement) extends MenuWidget(uuid, element) {
  def this(element: ModelElement) = this(null, element)
}
