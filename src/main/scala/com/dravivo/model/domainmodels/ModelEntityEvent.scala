/*
 * Records when, and for which event type, a microflow is attached to an entity, along with two
 * flags. The microflow is held only as a string, and the getters return the annotated fields
 * unchanged.
 */
package com.dravivo.model.domainmodels

import com.dravivo.modelstorage
import com.dravivo.modelstorage.{ModelElement, ModelProperty}

class ModelEntityEvent(container: modelstorage.ModelElement)
  extends ModelElement(container) {

  @ModelProperty(name = "Moment")
  protected var moment: ModelActionMoment = _
  @ModelProperty(name = "Type")
  protected var _type: ModelEventType = _
  @ModelProperty(name = "Microflow")
  protected var microflow: String = _
  /**
   * Boolean fields default to false, not null, so an unset flag reads the same as an explicit
   * false.
   */
  @ModelProperty(name = "RaiseErrorOnFalse")
  protected var raiseErrorOnFalse: Boolean = _
  @ModelProperty(name = "SendInputParameter")
  protected var sendInputParameter: Boolean = _

  def getMoment: ModelActionMoment = moment

  def getType: ModelEventType = _type

  def getMicroflow: String = microflow

  def getRaiseErrorOnFalse: Boolean = raiseErrorOnFalse

  def getSendInputParameter: Boolean = sendInputParameter
}
