/*
 * DataSource subtype that carries one MicroflowSettings value, stored as given and null until set.
 * The read method delegates to the getter, so overrides apply to it.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelProperty

class MicroflowActionContainer(element: ModelElement) extends DataSource(element) {

  @ModelProperty(name = "MicroflowSettings")
  private var microflowSettings: MicroflowSettings = _

  def getMicroflowSettings: MicroflowSettings = microflowSettings

  def setMicroflowSettings(microflowSettings: MicroflowSettings): Unit = this.microflowSettings = microflowSettings

  def readMicroflowSettings: MicroflowSettings = getMicroflowSettings

}
