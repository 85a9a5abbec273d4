/*
 * Button that carries both an on-click microflow configuration and transition info. These are two
 * independent fields that may be set separately or left null. Read methods call the getters, so
 * overriding a getter also changes its read counterpart.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelProperty

class TransitionButtonWidget(element: ModelElement) extends ButtonWidgetBase(element) {

  @ModelProperty(name = "OnClickMicroflowSettings")
  private var onClickMicroflowSettings: MicroflowSettings = _

  @ModelProperty(name = "Transition")
  private var transition: TransitionInfo = _

  def getOnClickMicroflowSettings: MicroflowSettings = onClickMicroflowSettings

  def setOnClickMicroflowSettings(onClickMicroflowSettings: MicroflowSettings): Unit = this.onClickMicroflowSettings = onClickMicroflowSettings

  def setTransition(transition: TransitionInfo): Unit = this.transition = transition

  def getTransition: TransitionInfo = transition

  def readOnClickMicroflowSettings: MicroflowSettings = getOnClickMicroflowSettings

  def readTransition: TransitionInfo = getTransition

}
