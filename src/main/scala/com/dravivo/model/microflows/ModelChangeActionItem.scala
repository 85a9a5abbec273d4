/*
 * One entry in a change action: the attribute or association to set, its kind and its value as a
 * string. All four fields start as null and are read only through getters.
 */
package com.dravivo.model.microflows

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

class ModelChangeActionItem(container: ModelElement) extends ModelElement(container)
{
    @ModelProperty(name="Attribute")
    protected var attribute: String = _

    @ModelProperty(name="Association")
    protected var association: String = _

    /**
     * Underscore avoids the reserved word type.
     */
    @ModelProperty(name="Type")
    protected var _type: ModelChangeActionItemType = _

    @ModelProperty(name="Value")
    protected var value: String = _

    def getAttribute: String = attribute
    def getAssociation: String = association
    def getType: ModelChangeActionItemType = _type
    def getValue: String = value
}
