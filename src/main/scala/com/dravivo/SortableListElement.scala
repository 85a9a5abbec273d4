/*
 * Data source that also carries a grid sort bar and an XPath constraint string, both null until
 * set.
 */
package com.dravivo

import com.dravivo.modelstorage.{ModelProperty, ModelElement}

class SortableListElement(element: ModelElement) extends DataSource(element) {
  @ModelProperty(name = "SortBar") var sortBar: GridSortBar = _
  @ModelProperty(name = "XPathConstraint") var xPathConstraint: String = _

  def readSortBar = sortBar

  def readXPathConstraint = xPathConstraint

}
