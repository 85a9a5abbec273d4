/*
 * Abstract named widget that adds a data source and an entity name, both null until set, with read
 * accessors.
 */
package com.dravivo

import com.dravivo.modelstorage.{ModelProperty, ModelElement}
import java.util.UUID

abstract class EntityDataWidget(uuid: UUID, element: ModelElement) extends NamedWidget(uuid, element) {
  /**
   * Passes a null uuid on to NamedWidget.
   */
  def this(element: ModelElement) = this(null, element)
  @ModelProperty(name = "DataSource") var dataSource: DataSource = _
  @ModelProperty(name = "Entity") var entity: String = _

  def readDataSource = dataSource

  def readEntity = entity

}
