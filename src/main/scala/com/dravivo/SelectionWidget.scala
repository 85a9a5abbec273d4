/*
 * Action-button subtype that stores a selection type value, null until setSelectionType runs;
 * readSelectionType returns it through the getter.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelProperty

class SelectionWidget(element: ModelElement) extends ActionButtonBase(element) {

  @ModelProperty(name = "SelectionType")
  private var selectionType: SelectionTypeEnum = _

  def getSelectionType: SelectionTypeEnum = selectionType

  def setSelectionType(selectionType: SelectionTypeEnum): Unit = this.selectionType = selectionType

  def readSelectionType: SelectionTypeEnum = getSelectionType

}
