package com.dravivo

import com.dravivo.modelstorage.{ModelElement, ModelProperty}
import java.util.UUID

/**
 * A DataSource rather than an Action, yet it holds MicroflowSettings the same way MicroflowClickAction
 * does.
 */
class MicroflowStep(uuid: UUID, element: ModelElement) extends DataSource(uuid, element) {
  @ModelProperty(name = "MicroflowSettings")
  private var microflowSettings: MicroflowSettings = _

  def getMicroflowSettings: MicroflowSettings = this.microflowSettings

  def setMicroflowSettings(microflowSettings: MicroflowSettings): Unit = this.microflowSettings = microflowSettings

  def getMicroflowSettingsValue: MicroflowSettings = this.getMicroflowSettings

  def this(element: ModelElement) = this(null, element)
}
