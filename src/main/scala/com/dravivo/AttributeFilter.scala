/*
 * Holds the attribute name of a filter bar parameter, mapped to the model property named
 * Attribute.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelProperty

/**
 * Filterbar parameter: attribute parameter
 */
class AttributeFilter(element : com.dravivo.modelstorage.ModelElement) extends ParameterDefinition(element) {
  
  @ModelProperty(name = "Attribute")
  private var attribute : String = null
  
  
  def getAttribute : String = {
    return attribute
  }
  
  def setAttribute(attribute : String) : Unit = {
    this.attribute = attribute
  }
  /**
   * Delegates to getAttribute, so it returns null until set.
   */
  def readAttribute : String = {
    return this.getAttribute
  }
}
