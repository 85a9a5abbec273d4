/*
 * A DataSource for grids that adds a sort bar and an XPath constraint string, each an annotated
 * property with a getter, a setter and an alias getter.
 */
package com.dravivo

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

class GridDataSource(uuid: UUID, element: ModelElement) extends DataSource(uuid, element) {
  def this(element: ModelElement) = this(null, element)

  @ModelProperty(name = "SortBar")
  private var sortBar: GridSortBar = _

  /**
   * Kept as raw text; nothing here parses or validates the constraint.
   */
  @ModelProperty(name = "XPathConstraint")
  private var xPathConstraint: String = _

  def getSortBar: GridSortBar =
    sortBar

  def setSortBar(sortBar: GridSortBar): Unit = {
    this.sortBar = sortBar
  }

  def getXPathConstraint: String =
    xPathConstraint

  def setXPathConstraint(xPathConstraint: String): Unit = {
    this.xPathConstraint = xPathConstraint
  }

  // Aliases of the accessors above

  def getSortBarAlias = getSortBar
  def getXPathConstraintAlias = getXPathConstraint
}
