package com.dravivo.model.microflows

import com.dravivo.modelstorage.ModelElement

/** An operation of a list operations action; each kind is a subclass. */
abstract class ModelListOperation(container: ModelElement) extends ModelElement(container)
