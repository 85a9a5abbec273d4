/*
 * Grid row element carrying one condition settings value from the ConditionSettings model
 * property, null until assigned.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelProperty

class GridRow(element: ModelElement) extends ModelElement(element) {

  @ModelProperty(name = "ConditionSettings")
  private var conditionSettings: ConditionSettings = null

  def getConditionSettings = conditionSettings

  def setConditionSettings(value: ConditionSettings) = conditionSettings = value

  def readConditionSettings = getConditionSettings
}
