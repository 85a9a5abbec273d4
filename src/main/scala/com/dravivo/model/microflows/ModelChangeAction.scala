/*
 * Change-items action that also names the variable to change; its items, refresh and commit
 * settings come from the parent class.
 */
package com.dravivo.model.microflows

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

class ModelChangeAction(container: ModelElement) extends ModelChangeItemsAction(container) {

    @ModelProperty(name="ChangeVariableName")
    protected var changeVariableName: String = _

    def getChangeVariableName: String = changeVariableName
}
