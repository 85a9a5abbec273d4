/*
 * Clickable widget that pairs MicroflowSettings stored under OnClickMicroflowSettings with
 * ConditionSettings; both are ModelProperty-tagged fields that start null.
 */
package com.dravivo

import com.dravivo.modelstorage.{ModelElement, ModelProperty}
import java.util.UUID

class ConditionalAction(uuid: UUID, element: ModelElement) extends ClickableWidget(uuid, element) {
  /**
   * The same MicroflowSettings type also backs OnClickMicroflowElement and MicroflowClickAction,
   * so changes to it affect all three.
   */
  @ModelProperty(name = "OnClickMicroflowSettings")
  private var onClickMicroflowSettings: MicroflowSettings = _

  @ModelProperty(name = "ConditionSettings")
  private var conditionSettings: ConditionSettings = _

  def getOnClickMicroflowSettings: MicroflowSettings = this.onClickMicroflowSettings

  def setOnClickMicroflowSettings(onClickMicroflowSettings: MicroflowSettings): Unit = this.onClickMicroflowSettings = onClickMicroflowSettings

  def getConditionSettings: ConditionSettings = this.conditionSettings

  def setConditionSettings(conditionSettings: ConditionSettings): Unit = this.conditionSettings = conditionSettings

  def getOnClickMicroflowSettingsValue: MicroflowSettings = this.getOnClickMicroflowSettings

  def getConditionSettingsValue: ConditionSettings = this.getConditionSettings

  def this(element: ModelElement) = this(null, element)
}
