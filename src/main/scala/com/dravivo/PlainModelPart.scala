package com.dravivo

import com.dravivo.modelstorage.ModelElement
import java.util.UUID

/**
 * An AbstractModelPart with no own fields, adding only a null-UUID constructor.
 */
class PlainModelPart(uuid:UUID, element:ModelElement) extends AbstractModelPart(uuid, element)  {

  def this(element:ModelElement) = this(null, element)

}
