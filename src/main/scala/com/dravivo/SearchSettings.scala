/*
 * Search component holding a GridSortBar, an ordered list of search attribute names and an XPath
 * constraint String.
 */
package com.dravivo

import com.dravivo.modelstorage.{ModelElement, ModelProperty}
import java.util.{Collections, List, UUID}

class SearchSettings(uuid: UUID, element: ModelElement) extends SearchComponent(uuid, element) {
  @ModelProperty(name = "SortBar")
  private var sortBar: GridSortBar = _

  /**
   * Starts as an empty ArrayList of Strings; getSearchAttributesView returns a read-only wrapper
   * that tracks edits to this list but not a replacement made by setSearchAttributes.
   */
  @ModelProperty(name = "SearchAttributes", elementType = classOf[String])
  private var searchAttributes: List[String] = new java.util.ArrayList[String]()

  /**
   * Starts null until setXPathConstraint is called, and the setter stores the String as given.
   */
  @ModelProperty(name = "XPathConstraint")
  private var xPathConstraint: String = _

  def getSortBar: GridSortBar = this.sortBar

  def setSortBar(sortBar: GridSortBar): Unit = this.sortBar = sortBar

  def getSearchAttributes: List[String] = this.searchAttributes

  def setSearchAttributes(searchAttributes: List[String]): Unit = this.searchAttributes = searchAttributes

  def getXPathConstraint: String = this.xPathConstraint

  def setXPathConstraint(xPathConstraint: String): Unit = this.xPathConstraint = xPathConstraint

  def getSortBarValue: GridSortBar = this.getSortBar

  def getSearchAttributesView: List[String] = Collections.unmodifiableList(this.getSearchAttributes)

  def getXPathConstraintValue: String = this.getXPathConstraint

  def this(element: ModelElement) = this(null, element)
}
