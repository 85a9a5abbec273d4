/*
 * Holds a grid's ordered list of sort items and hands it out read-only.
 */
package com.dravivo.model.forms

import java.util

import com.dravivo.modelstorage
import com.dravivo.modelstorage.{ModelElement, ModelProperty}

abstract class ModelGridSortBarBase(container: modelstorage.ModelElement)
  extends ModelElement(container) {

  @ModelProperty(name = "SortItems", elementType = classOf[ModelGridSortItemBase])
  protected var sortItems: util.List[ModelGridSortItemBase] = new util.ArrayList[ModelGridSortItemBase]()

  /**
   * The view follows the live list, so later changes to the field's list show through, while
   * callers cannot modify it.
   */
  def getSortItems: util.List[ModelGridSortItemBase] = util.Collections.unmodifiableList(sortItems)
}
