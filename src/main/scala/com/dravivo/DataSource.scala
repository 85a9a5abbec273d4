/*
 * An abstract base for data sources with no fields of its own, only the two constructors.
 */
package com.dravivo

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl}

abstract class DataSource(uuid: UUID, element: ModelElement) extends ModelElementImpl(uuid, element) {
  def this(element: ModelElement) = this(null, element)
}
