/*
 * Model element holding a list of DocumentTemplateTableCell entries and one
 * DocumentTemplateConditionSettings, each annotated as a model property, with getters, setters and
 * read-only aliases over them.
 */
package com.dravivo

import java.util.UUID
import java.util.List
import java.util.ArrayList
import java.util.Collections

import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelElementImpl
import com.dravivo.modelstorage.ModelProperty

class CellsAndConditions(uuid: UUID, element: ModelElement) extends ModelElementImpl(uuid, element) {
  
  @ModelProperty(name = "Cells", elementType = classOf[DocumentTemplateTableCell])
  private var cells: List[DocumentTemplateTableCell] = new ArrayList();
  @ModelProperty(name = "ConditionSettings")
  private var conditionSettings: DocumentTemplateConditionSettings = _;
  
  def this(element: ModelElement) {
    this(null, element)
  }
  
  def getCells(): List[DocumentTemplateTableCell] = cells

  def setCells(cells: List[DocumentTemplateTableCell]): Unit = this.cells = cells
  
  def getConditionSettings(): DocumentTemplateConditionSettings = conditionSettings

  def setConditionSettings(conditionSettings: DocumentTemplateConditionSettings): Unit = this.conditionSettings = conditionSettings
  
  /**
   * Wraps the list held at call time without copying: edits to that list show through, a later
   * setCells does not, and mutating the view throws UnsupportedOperationException.
   */
  def getReadOnlyCells(): List[DocumentTemplateTableCell] =  Collections.unmodifiableList(getCells) 
  def getSettings(): DocumentTemplateConditionSettings = getConditionSettings
}
