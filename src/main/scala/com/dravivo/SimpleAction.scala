/*
 * A ModelElementBase subclass with no fields, adding only the null-UUID constructor.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement
import java.util.UUID

class SimpleAction(uuid:UUID, element:ModelElement) extends ModelElementBase(uuid, element)  {

  def this(element:ModelElement) = this(null, element)

}
