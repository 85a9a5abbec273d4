package com.dravivo.modules.microflowengine.actions

import com.dravivo.core.component.LocalComponent
import com.dravivo.model.microflows.ModelMicroflowAction

/** Turns the model of a microflow action into the action the engine runs. */
trait MicroflowActionFactory {
  def createMicroflowAction(component: LocalComponent, modelAction: ModelMicroflowAction): MicroflowAction
}
