/*
 * Menu source that selects by device type. The value is held in one field that is null until
 * setDeviceType runs, and readDeviceType returns the getter's value.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelProperty

class DeviceMenuSource(element: ModelElement) extends MenuSourceType(element) {

  @ModelProperty(name = "DeviceType")
  private var deviceType: DeviceType = _

  def getDeviceType: DeviceType = deviceType

  def setDeviceType(deviceType: DeviceType): Unit = this.deviceType = deviceType

  def readDeviceType: DeviceType = getDeviceType

}
