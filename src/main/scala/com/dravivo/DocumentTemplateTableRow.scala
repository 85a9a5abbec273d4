/*
 * Describes one table row as an ordered list of DocumentTemplateTableCell objects plus optional
 * condition settings. The cell list starts empty and the settings start null.
 */
package com.dravivo

import java.{util => ju}
import java.util.UUID

import com.dravivo.modelstorage.{ ModelElement, ModelElementImpl, ModelProperty }

class DocumentTemplateTableRow(uuid: UUID,element: ModelElement) extends ModelElementImpl(uuid, element) {
  def this(element: ModelElement) = this(null, element)
  @ModelProperty(name = "Cells", elementType = classOf[DocumentTemplateTableCell])
  private var cells: ju.List[DocumentTemplateTableCell] = new ju.ArrayList[DocumentTemplateTableCell]()

  @ModelProperty(name = "ConditionSettings")
  private var conditionSettings: DocumentTemplateConditionSettings = null

  def getCells: ju.List[DocumentTemplateTableCell] = cells

  def setCells(cells: ju.List[DocumentTemplateTableCell]): Unit = {
    this.cells = cells
  }

  def getConditionSettings: DocumentTemplateConditionSettings = conditionSettings

  def setConditionSettings(conditionSettings: DocumentTemplateConditionSettings): Unit = {
    this.conditionSettings = conditionSettings
  }

  /**
   * Gives a read-only view over the live list; a null list makes Collections.unmodifiableList
   * throw NullPointerException.
   */
  def getUnmodifiableCells: ju.List[DocumentTemplateTableCell] = ju.Collections.unmodifiableList(getCells)

  /**
   * getConditionSettingsView and getVisibility return the stored settings object itself, not a
   * copy, so edits through either reach the row.
   */
  def getConditionSettingsView: DocumentTemplateConditionSettings = getConditionSettings

  def getVisibility: DocumentTemplateConditionSettings = getConditionSettings
}
