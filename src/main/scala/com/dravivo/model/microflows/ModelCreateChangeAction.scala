/*
 * Change-items action that also names an entity and a result variable, the same two fields
 * ModelCreateAction has.
 */
package com.dravivo.model.microflows

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

class ModelCreateChangeAction(container: ModelElement) extends ModelChangeItemsAction(container) {

    @ModelProperty(name="Entity")
    protected var entity: String = _

    @ModelProperty(name="VariableName")
    protected var variableName: String = _

    def getEntity: String = entity

    def getVariableName: String = variableName
}
