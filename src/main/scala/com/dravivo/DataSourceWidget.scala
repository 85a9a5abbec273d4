/*
 * An abstract widget that holds a data source and an entity name string as annotated model
 * properties. PopupWindow.collectPaths reads the data source through its alias to decide whether
 * any paths are collected.
 */
package com.dravivo

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

abstract class DataSourceWidget(uuid: UUID, element: ModelElement) extends Widget(uuid, element) {
  def this(element: ModelElement) = this(null, element)

  @ModelProperty(name = "DataSource")
  private var dataSource: DataSource = _

  @ModelProperty(name = "Entity")
  private var entity: String = _

  def getDataSource: DataSource =
    dataSource

  def setDataSource(dataSource: DataSource): Unit = {
    this.dataSource = dataSource
  }

  def getEntity: String =
    entity

  def setEntity(entity: String): Unit = {
    this.entity = entity
  }

  // Aliases of the accessors above

  def getDataSourceAlias = getDataSource
  def getEntityAlias = getEntity
}
