/*
 * A named, typed microflow parameter whose two values are plain strings that start as null.
 */
package com.dravivo.model.microflows

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

class ModelMicroflowParameter(container: ModelElement) extends ModelMicroflowObject(container)
{

    @ModelProperty(name="Name")
    protected var name: String = _

    @ModelProperty(name="Type")
    protected var _type: String = _

    def getName: String = name
    def getType: String = _type
}
