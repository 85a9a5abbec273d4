/*
 * Attaches a single DeviceType value to a MenuSourceBase subclass; it starts null and
 * getDeviceTypeValue returns it through the overridable getter.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelProperty
import com.dravivo.modelstorage.ModelElement
import java.util.UUID

class DeviceTypeSetting(uuid:UUID, element:ModelElement) extends MenuSourceBase(uuid, element)  {

  def this(element:ModelElement) = this(null, element)

  @ModelProperty(name="DeviceType")
  private var deviceType:DeviceType = _

  def getDeviceType:DeviceType = deviceType

  def setDeviceType(deviceType:DeviceType){
    this.deviceType = deviceType
  }

  def getDeviceTypeValue:DeviceType = this.getDeviceType

}
