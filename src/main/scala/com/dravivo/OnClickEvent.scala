/*
 * Adds click microflow settings and transition info to a ButtonWidgetBase subclass; both are null
 * until set.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelProperty
import com.dravivo.modelstorage.ModelElement
import java.util.UUID

class OnClickEvent(uuid:UUID, element:ModelElement) extends ButtonWidgetBase(uuid, element)  {

  def this(element:ModelElement) = this(null, element)

  @ModelProperty(name="OnClickMicroflowSettings")
  private var onClickMicroflowSettings:MicroflowSettings = _

  @ModelProperty(name="Transition")
  private var transition:TransitionInfo = _

  def getOnClickMicroflowSettings:MicroflowSettings = onClickMicroflowSettings

  def setOnClickMicroflowSettings(onClickMicroflowSettings:MicroflowSettings){
    this.onClickMicroflowSettings = onClickMicroflowSettings
  }

  def getTransition:TransitionInfo = transition

  def setTransition(transition:TransitionInfo){
    this.transition = transition
  }

  /**
   * These aliases call the getters, so they return the same objects and follow any override; an
   * unset field gives null.
   */
  def getOnClickSettings:MicroflowSettings = this.getOnClickMicroflowSettings

  def getTransitionSettings:TransitionInfo = this.getTransition

}
