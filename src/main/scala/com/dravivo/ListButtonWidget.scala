/*
 * Button that holds a mutable Java list of action-button elements, initially an empty ArrayList.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelProperty
import java.util.ArrayList
import java.util.Collections
import java.util.List

class ListButtonWidget(element: ModelElement) extends ButtonWidgetBase(element) {

  @ModelProperty(name = "Items", elementType = classOf[ActionButtonElement])
  private var items: List[ActionButtonElement] = new ArrayList[ActionButtonElement]()

  def getItems: List[ActionButtonElement] = items

  /**
   * Replaces the list object itself, so views returned earlier by readItems keep wrapping the old
   * list.
   */
  def setItems(items: List[ActionButtonElement]): Unit = this.items = items

  def readItems: List[ActionButtonElement] = Collections.unmodifiableList(getItems)

}
