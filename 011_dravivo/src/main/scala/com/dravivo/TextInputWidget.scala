/*
 * Adds no state to FocusableWidget and supplies only the two constructors.
 */
package com.dravivo

import java.util.UUID

import com.dravivo.modelstorage.ModelElement

class TextInputWidget(uuid: UUID, element: ModelElement) extends FocusableWidget(uuid, element) {
  def this(element: ModelElement) = this(null, element)
}
