package com.dravivo

import java.util
import java.util.UUID

import com.dravivo.modelstorage.{ ModelElement, ModelElementImpl, ModelProperty }

/**
 * Groups grid cells with their condition settings. The cells start as an empty list and the
 * settings start as null.
 */
class ConditionalCells(uuid: UUID,element: ModelElement) extends ModelElementImpl(uuid, element) {
  def this(element: ModelElement) = this(null, element)
  @ModelProperty(name = "Cells", elementType = classOf[GridCell])
  private var cells: util.List[GridCell] = new util.ArrayList[GridCell]()

  @ModelProperty(name = "ConditionSettings")
  private var conditionSettings: ConditionSettings = null

  def getCells: util.List[GridCell] = cells

  def setCells(cells: util.List[GridCell]): Unit = {
    this.cells = cells
  }

  def getConditionSettings: ConditionSettings = conditionSettings

  def setConditionSettings(conditionSettings: ConditionSettings): Unit = {
    this.conditionSettings = conditionSettings
  }

  /**
   * Gives a read-only view, not a copy, so later changes to the cells list show through. If the
   * list is null, this throws NullPointerException.
   */
  def getUnmodifiableCells: util.List[GridCell] = util.Collections.unmodifiableList(getCells)

  def getConditionSettingsView: ConditionSettings = getConditionSettings
}
