/*
 * Pairs a single list operation with the name of the variable that receives its result.
 */
package com.dravivo.model.microflows

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

class ModelListOperationsAction(container: ModelElement) extends ModelMicroflowAction(container) {

    @ModelProperty(name="NewOperation")
    protected var newOperation: ModelListOperation = _

    @ModelProperty(name="ResultVariableName")
    protected var resultVariableName: String = _

    def getNewOperation: ModelListOperation = newOperation

    def getResultVariableName: String = resultVariableName
}
