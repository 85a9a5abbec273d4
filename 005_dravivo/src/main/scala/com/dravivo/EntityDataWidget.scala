package com.dravivo

import com.dravivo.modelstorage.{ModelProperty, ModelElement}

/**
 * Abstract base for widgets that carry a data source and an entity name.
 */
abstract class EntityDataWidget(element: ModelElement) extends NamedWidget(element) {
  @ModelProperty(name = "DataSource") var dataSource: DataSource = _
  @ModelProperty(name = "Entity") var entity: String = _

  def readDataSource = dataSource

  def readEntity = entity

}
