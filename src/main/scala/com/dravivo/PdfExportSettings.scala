/*
 * Adds no options to ClientBaseElement and provides only the two constructors.
 */
package com.dravivo

import java.util.UUID

import com.dravivo.modelstorage.ModelElement

class PdfExportSettings(uuid: UUID, element: ModelElement) extends ClientBaseElement(uuid, element) {
  def this(element: ModelElement) = this(null, element)
}
