/*
 * A SearchBarBase subclass with no fields, adding only the null-UUID constructor.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement
import java.util.UUID

class EmptyContextAction(uuid:UUID, element:ModelElement) extends SearchBarBase(uuid, element)  {

  def this(element:ModelElement) = this(null, element)

}
