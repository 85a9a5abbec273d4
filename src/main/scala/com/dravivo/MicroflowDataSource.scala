/*
 * Data source whose only setting is a MicroflowSettings value. It is null until set, and the read
 * method returns the same object the getter does.
 */
package com.dravivo

import com.dravivo.modelstorage._
class MicroflowDataSource (element: ModelElement) extends DataSource2 (element) {
  @ModelProperty(name = "DataSourceMicroflowSettings")
  private var dataSourceMicroflowSettings: MicroflowSettings = _

  def getDataSourceMicroflowSettings: MicroflowSettings = this.dataSourceMicroflowSettings

  def setDataSourceMicroflowSettings(dataSourceMicroflowSettings:MicroflowSettings): Unit = this.dataSourceMicroflowSettings = dataSourceMicroflowSettings

  def readDataSourceMicroflowSettings = this.getDataSourceMicroflowSettings

}
