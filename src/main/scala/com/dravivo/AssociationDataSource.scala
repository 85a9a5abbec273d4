/*
 * A SearchComponent subclass that adds nothing beyond the two constructors.
 */
package com.dravivo

import java.util.UUID

import com.dravivo.modelstorage.ModelElement

class AssociationDataSource(uuid: UUID, element: ModelElement) extends SearchComponent(uuid, element) {
  def this(element: ModelElement) = this(null, element)
}
