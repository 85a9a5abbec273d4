/*
 * Holds one template parameter as an expression string, null until set.
 */
package com.dravivo.model.microflows

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

class ModelTemplateParameter(container: ModelElement) extends ModelElement(container) {

    @ModelProperty(name="Expression")
    protected var expression: String = _

    def getExpression: String = expression
}
