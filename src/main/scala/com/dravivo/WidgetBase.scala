/*
 * Abstract widget base whose secondary constructor lets subclasses pass only a model element,
 * forwarding null as the UUID.
 */
package com.dravivo

import java.util.UUID

import com.dravivo.modelstorage.ModelElement

abstract class WidgetBase(uuid: UUID, element: ModelElement) extends Widget(uuid, element) {
  def this(element: ModelElement) = this(null, element)
}
