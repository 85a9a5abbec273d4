/*
 * Keeps a focusable widget's on-click microflow settings as one annotated model property, read and
 * written through a getter and a setter, with an alias getter that returns the same value.
 */
package com.dravivo

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

class ClickableWidget(uuid: UUID, element: ModelElement) extends FocusableWidget(uuid, element) {
  /**
   * The one-argument constructor forwards a null UUID with the given element.
   */
  def this(element: ModelElement) = this(null, element)

  @ModelProperty(name = "OnClickMicroflowSettings")
  private var onClickMicroflowSettings: MicroflowSettings = _

  def getOnClickMicroflowSettings: MicroflowSettings =
    onClickMicroflowSettings

  def setOnClickMicroflowSettings(onClickMicroflowSettings: MicroflowSettings): Unit = {
    this.onClickMicroflowSettings = onClickMicroflowSettings
  }

  // Aliases of the accessors above

  def getOnClickMicroflowSettingsAlias = getOnClickMicroflowSettings
}
