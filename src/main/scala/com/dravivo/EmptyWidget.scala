/*
 * A Widget subclass with no own fields, only a null-UUID constructor.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement
import java.util.UUID

class EmptyWidget(uuid:UUID, element:ModelElement) extends Widget(uuid, element)  {

  def this(element:ModelElement) = this(null, element)

}
