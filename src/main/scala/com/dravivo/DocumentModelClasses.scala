package com.dravivo

import java.util.Map

import com.dravivo.modelstorage.ModelElement

/**
 * Delegates to DocumentTemplateRegistry for the map of element names to classes.
 */
object DocumentModelClasses {
  
  def getModelClasses(): Map[String, Class[_ <: ModelElement]] = DocumentTemplateRegistry.MODULE$.getElementClasses()
}
