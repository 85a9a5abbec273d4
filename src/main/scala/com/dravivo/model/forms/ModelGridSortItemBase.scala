/*
 * Pairs an attribute path string with a sort order, forming the element type listed by
 * ModelGridSortBarBase.
 */
package com.dravivo.model.forms

import com.dravivo.modelstorage
import com.dravivo.modelstorage.{ModelElement, ModelProperty}

class ModelGridSortItemBase(container: modelstorage.ModelElement)
  extends ModelElement(container) {

  @ModelProperty(name = "AttributePath")
  protected var attributePath: String = _
  @ModelProperty(name = "SortOrder")
  protected var sortOrder: ModelSortOrderType = _

  def getAttributePath: String = attributePath

  def getSortOrder: ModelSortOrderType = sortOrder
}
