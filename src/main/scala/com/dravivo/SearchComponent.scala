/*
 * Abstract data source that adds a stored EntityPath string; its one-argument constructor passes a
 * null UUID to DataSource.
 */
package com.dravivo

import modelstorage._
import java.util.UUID

abstract class SearchComponent(uuid: UUID, element: ModelElement) extends DataSource(uuid, element) {
  def this(element: ModelElement) = this(null, element)

  @ModelProperty(name = "EntityPath")
  private var entityPath: String = null

  def getEntityPath: String = entityPath

  def setEntityPath(value: String) {
    entityPath = value
  }

  def getEntityPathAlias: String = getEntityPath

}
