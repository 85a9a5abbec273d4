package com.dravivo

import modelstorage._

/**
 * Adds only EntityPath to DataSource; it starts null until set.
 */
abstract class SearchComponent(element: ModelElement) extends DataSource(element) {

  @ModelProperty(name = "EntityPath")
  private var entityPath: String = null

  def getEntityPath: String = entityPath

  def setEntityPath(value: String) {
    entityPath = value
  }

  def getEntityPathAlias: String = getEntityPath

}
