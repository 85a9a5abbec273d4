/*
 * Model element holding a Java list of ParameterMapping children and a target form name, each
 * tagged as a ModelProperty.
 */
package com.dravivo

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

import java.util.{ArrayList, Collections, List}

class ParameterMappings (element: ModelElement) extends ModelElement(element) {
  /**
   * Starts as an empty mutable list; setMappings replaces the list itself rather than copying its
   * entries.
   */
  @ModelProperty(name = "Mappings", elementType = classOf[ParameterMapping])
  private var mappings: List[ParameterMapping] = new ArrayList[ParameterMapping]()

  @ModelProperty(name = "TargetForm")
  private var targetForm: String = null

  def getMappings: List[ParameterMapping] = mappings

  def setMappings(mappings: List[ParameterMapping]) {
    this.mappings = mappings
  }

  def getTargetForm: String = targetForm

  def setTargetForm(targetForm: String) {
    this.targetForm = targetForm
  }

  /**
   * Wraps the list currently held in an unmodifiable view: later additions to that list show
   * through, but a list installed later by setMappings does not.
   */
  def getUnmodifiableMappings: List[ParameterMapping] = Collections.unmodifiableList(getMappings)

  def getTargetFormName: String = getTargetForm
}
