/*
 * Abstract list operation that adds the name of a second operand, either a list or an object.
 */
package com.dravivo.model.microflows

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

abstract class ModelBinaryOperation(container: ModelElement) extends ModelListOperation(container) {

    @ModelProperty(name="SecondListOrObjectName")
    protected var secondListOrObjectName: String = _

    def getSecondListOrObjectName: String = secondListOrObjectName
}
