/*
 * Click action that holds one MicroflowSettings; as a ModelElementBase it can be assigned to
 * GalleryWidget's clickAction field. The settings start null until set.
 */
package com.dravivo

import com.dravivo.modelstorage.{ModelElement, ModelProperty}
import java.util.UUID

class MicroflowClickAction(uuid: UUID, element: ModelElement) extends ModelElementBase(uuid, element) {
  @ModelProperty(name = "MicroflowSettings")
  private var microflowSettings: MicroflowSettings = _

  def getMicroflowSettings: MicroflowSettings = this.microflowSettings

  def setMicroflowSettings(microflowSettings: MicroflowSettings): Unit = this.microflowSettings = microflowSettings

  def getMicroflowSettingsValue: MicroflowSettings = this.getMicroflowSettings

  def this(element: ModelElement) = this(null, element)
}
