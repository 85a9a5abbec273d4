/*
 * Action-button subtype that stores one on-click microflow configuration.
 * readOnClickMicroflowSettings delegates to the getter and returns null until
 * setOnClickMicroflowSettings is called.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelProperty

class ClickableDataWidget(element: ModelElement) extends ActionButtonBase(element) {

  @ModelProperty(name = "OnClickMicroflowSettings")
  private var onClickMicroflowSettings: MicroflowSettings = _

  def getOnClickMicroflowSettings: MicroflowSettings = onClickMicroflowSettings

  def setOnClickMicroflowSettings(onClickMicroflowSettings: MicroflowSettings): Unit = this.onClickMicroflowSettings = onClickMicroflowSettings

  def readOnClickMicroflowSettings: MicroflowSettings = getOnClickMicroflowSettings

}
