package com.dravivo.model.microflows

import com.dravivo.modelstorage.ModelElement

/** An object on a microflow's canvas: an event, an activity, a parameter. */
abstract class ModelMicroflowObject(container: ModelElement) extends ModelElement(container)
