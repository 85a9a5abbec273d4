package com.dravivo.model.domainmodels

import com.dravivo.modelstorage.ModelElement

/** The type of an attribute; each kind of type is a subclass. */
abstract class ModelAttributeType(container: ModelElement) extends ModelElement(container)
