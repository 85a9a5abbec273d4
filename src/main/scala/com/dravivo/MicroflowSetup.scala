/*
 * ClickBehaviorBase subtype carrying one MicroflowSettings value, which is null until
 * setMicroflowSettings is called.
 */
package com.dravivo

import com.dravivo.modelstorage._
class MicroflowSetup (element: ModelElement) extends ClickBehaviorBase (element) {
  @ModelProperty(name = "MicroflowSettings")
  private var microflowSettings: MicroflowSettings = _

  def getMicroflowSettings: MicroflowSettings = this.microflowSettings

  def setMicroflowSettings(microflowSettings:MicroflowSettings): Unit = this.microflowSettings = microflowSettings

  /**
   * Returns the stored object itself, not a copy.
   */
  def readMicroflowSettings = this.getMicroflowSettings

}
