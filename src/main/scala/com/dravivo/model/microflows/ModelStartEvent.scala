package com.dravivo.model.microflows

import com.dravivo.modelstorage.ModelElement

/** Where a microflow starts. */
class ModelStartEvent(container: ModelElement) extends ModelMicroflowObject(container)
