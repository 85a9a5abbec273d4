/*
 * Tabbable widget extended with an on-click microflow configuration, stored in one mutable field
 * that is null until set. The read method delegates to the getter, so overriding the getter
 * changes it too.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelProperty

class ClickableTabbableWidget(element: ModelElement) extends TabbableWidget(element) {

  @ModelProperty(name = "OnClickMicroflowSettings")
  private var onClickMicroflowSettings: MicroflowSettings = _

  def getOnClickMicroflowSettings: MicroflowSettings = onClickMicroflowSettings

  def setOnClickMicroflowSettings(onClickMicroflowSettings: MicroflowSettings): Unit = this.onClickMicroflowSettings = onClickMicroflowSettings

  def readOnClickMicroflowSettings: MicroflowSettings = getOnClickMicroflowSettings

}
