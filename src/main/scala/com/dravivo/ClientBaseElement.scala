/*
 * Abstract WidgetBase subclass adding no members, extended by ButtonElement, LinkElement and other
 * client elements.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement
import java.util.UUID

abstract class ClientBaseElement(uuid: UUID, element: ModelElement) extends WidgetBase(uuid, element) {
  def this(element: ModelElement) = this(null, element)
}
