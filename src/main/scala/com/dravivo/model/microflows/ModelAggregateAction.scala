/*
 * Holds the settings of an aggregate step: the list variable and attribute to aggregate, the
 * function to apply, and the result variable's name and type. Each field carries a ModelProperty
 * name and is read only through its getter.
 */
package com.dravivo.model.microflows

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

class ModelAggregateAction(container: ModelElement) extends ModelMicroflowAction(container) {

    @ModelProperty(name="AggregateVariableName")
    protected var aggregateVariableName: String = _

    @ModelProperty(name="Attribute")
    protected var attribute: String = _

    @ModelProperty(name="AggregateFunction")
    protected var aggregateFunction: ModelAggregateFunctionEnum = _

    @ModelProperty(name="VariableName")
    protected var variableName: String = _

    @ModelProperty(name="Type")
    protected var _type: String = _

    def getAggregateVariableName: String = aggregateVariableName

    def getAttribute: String = attribute

    def getAggregateFunction: ModelAggregateFunctionEnum = aggregateFunction

    def getVariableName: String = variableName

    def getType: String = _type
}
