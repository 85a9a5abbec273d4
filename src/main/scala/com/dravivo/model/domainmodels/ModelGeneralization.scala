package com.dravivo.model.domainmodels

import com.dravivo.modelstorage.ModelElement

/** An entity that specializes another: Generalization names that entity (qualified). */
class ModelGeneralization(container: ModelElement) extends ModelMaybeGeneralization(container)

/** An entity that specializes no other entity; its flags say which system members it has. */
class ModelNoGeneralization(container: ModelElement) extends ModelMaybeGeneralization(container)
