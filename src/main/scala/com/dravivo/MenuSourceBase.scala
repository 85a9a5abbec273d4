/*
 * Abstract root for menu sources with no members; MenuSourceByName is the subclass that holds a
 * menu name.
 */
package com.dravivo

import com.dravivo.modelstorage.{ModelElement, ModelElementImpl}
import java.util.UUID

abstract class MenuSourceBase(uuid: UUID, element: ModelElement) extends ModelElementImpl(uuid, element) {
  def this(element: ModelElement) = this(null, element)
}
