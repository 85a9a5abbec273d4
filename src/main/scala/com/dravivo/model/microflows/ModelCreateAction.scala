/*
 * Settings of an action that creates an object of the named entity and binds it to a variable
 * name, with a client refresh flag.
 */
package com.dravivo.model.microflows

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

class ModelCreateAction(container: ModelElement) extends ModelMicroflowAction(container) {

    @ModelProperty(name="Entity")
    protected var entity: String = _

    @ModelProperty(name="RefreshInClient")
    protected var refreshInClient: Boolean = _

    @ModelProperty(name="VariableName")
    protected var variableName: String = _

    def getEntity: String = entity

    def getRefreshInClient: Boolean = refreshInClient

    def getVariableName: String = variableName
}
