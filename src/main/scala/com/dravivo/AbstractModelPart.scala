/*
 * Abstract base shared by the model part classes; it adds only a null-UUID constructor.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElementImpl
import com.dravivo.modelstorage.ModelElement
import java.util.UUID

abstract class AbstractModelPart(uuid:UUID, element:ModelElement) extends ModelElementImpl(uuid, element)  {

  def this(element:ModelElement) = this(null, element)

}
