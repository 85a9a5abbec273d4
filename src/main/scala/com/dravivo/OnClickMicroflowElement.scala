/*
 * Client element carrying MicroflowSettings under the OnClickMicroflowSettings property name,
 * which ConditionalAction also uses; unlike that class it has no condition settings.
 */
package com.dravivo

import com.dravivo.modelstorage.{ModelElement, ModelProperty}
import java.util.UUID

class OnClickMicroflowElement(uuid: UUID, element: ModelElement) extends ClientBaseElement(uuid, element) {
  @ModelProperty(name = "OnClickMicroflowSettings")
  private var onClickMicroflowSettings: MicroflowSettings = _

  def getOnClickMicroflowSettings: MicroflowSettings = this.onClickMicroflowSettings

  def setOnClickMicroflowSettings(onClickMicroflowSettings: MicroflowSettings): Unit = this.onClickMicroflowSettings = onClickMicroflowSettings

  def getOnClickMicroflowSettingsValue: MicroflowSettings = this.getOnClickMicroflowSettings

  def this(element: ModelElement) = this(null, element)
}
