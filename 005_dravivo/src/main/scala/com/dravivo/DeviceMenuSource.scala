package com.dravivo

import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelProperty

class DeviceMenuSource(element: ModelElement) extends MenuSourceType(element) {

  /**
   * Holds the _ default until set; MenuReference stores a String Menu instead.
   */
  @ModelProperty(name = "DeviceType")
  private var deviceType: ClientProfileType = _

  def getDeviceType: ClientProfileType = deviceType

  def setDeviceType(deviceType: ClientProfileType): Unit = this.deviceType = deviceType

  def readDeviceType: ClientProfileType = getDeviceType

}
