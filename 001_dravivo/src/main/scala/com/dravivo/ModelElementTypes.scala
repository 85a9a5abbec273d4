package com.dravivo

import java.util.Map

import com.dravivo.modelstorage.ModelElement

/**
 * Delegates to ModelElementTypeRegistry for the map of element names to classes.
 */
object ModelElementTypes {
  
  def getElementClasses(): Map[String, Class[_ <: ModelElement]] = ModelElementTypeRegistry.getElementClasses()
}
