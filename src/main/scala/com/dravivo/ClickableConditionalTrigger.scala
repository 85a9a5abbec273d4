/*
 * Clickable widget that adds an on-click microflow configuration and condition settings. Each is
 * held in its own field, which stays null until its setter runs. Reads go through the getters, so
 * a subclass that overrides a getter changes the matching read method too.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelProperty

class ClickableConditionalTrigger(element: ModelElement) extends ClickableWidget(element) {

  @ModelProperty(name = "OnClickMicroflowSettings")
  private var onClickMicroflowSettings: MicroflowSettings = _

  @ModelProperty(name = "ConditionSettings")
  private var conditionSettings: ConditionSettings = _

  def getOnClickMicroflowSettings: MicroflowSettings = onClickMicroflowSettings

  def setOnClickMicroflowSettings(onClickMicroflowSettings: MicroflowSettings): Unit = this.onClickMicroflowSettings = onClickMicroflowSettings

  def getConditionSettings: ConditionSettings = conditionSettings

  def setConditionSettings(conditionSettings: ConditionSettings): Unit = this.conditionSettings = conditionSettings

  def readOnClickMicroflowSettings: MicroflowSettings = getOnClickMicroflowSettings

  def readConditionSettings: ConditionSettings = getConditionSettings

}
