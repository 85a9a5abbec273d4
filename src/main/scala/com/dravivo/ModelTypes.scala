package com.dravivo

import com.dravivo.modelstorage.ModelElement

object ModelTypes {

  /**
   * There is no caching, so every call goes to ModelElementTypeRegistry.
   */
  def getElementClasses: java.util.Map[String, Class[_ <: ModelElement]] = ModelElementTypeRegistry.MODULE$.getElementClasses()

}
