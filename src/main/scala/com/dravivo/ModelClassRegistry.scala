/*
 * Forwards to ModelClassCatalog for the map of model classes keyed by name.
 */
package com.dravivo

import java.util
import com.dravivo.modelstorage.ModelElement

object ModelClassRegistry {
  def getModelClasses(): util.Map[String, Class[_ <: ModelElement]] = ModelClassCatalog.getModelClasses
}
