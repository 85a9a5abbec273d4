/*
 * Action element that wraps one MicroflowSettings value. The field is null until
 * setMicroflowSettings runs, and readMicroflowSettings returns what the getter gives.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelProperty

class MicroflowAction2(element: ModelElement) extends ModelElementBase(element) {

  @ModelProperty(name = "MicroflowSettings")
  private var microflowSettings: MicroflowSettings = _

  def getMicroflowSettings: MicroflowSettings = microflowSettings

  def setMicroflowSettings(microflowSettings: MicroflowSettings): Unit = this.microflowSettings = microflowSettings

  def readMicroflowSettings: MicroflowSettings = getMicroflowSettings

}
