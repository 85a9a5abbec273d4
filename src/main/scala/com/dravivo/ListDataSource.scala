/*
 * Data source that holds a list query's sort bar, XPath constraint and context handling. Reference
 * fields start as null, the Booleans as false, and both string lists as empty ArrayLists. Each
 * list has a getter that returns the live list, a setter that swaps in the caller's list
 * unchanged, and a read method that returns an unmodifiable view of whichever list is current when
 * it is called.
 */
package com.dravivo

import java.{util => ju}
import java.util.Collections

import com.dravivo.modelstorage._
class ListDataSource (element: ModelElement) extends DataSource2 (element) {
  @ModelProperty(name = "SortBar")
  private var sortBar: GridSortBar = _

  @ModelProperty(name = "XPathConstraint")
  private var xPathConstraint: String = _

  @ModelProperty(name = "ConstrainedBy", elementType = classOf[String])
  private var constrainedBy: ju.List[String] = new ju.ArrayList[String]

  @ModelProperty(name = "ApplyContext")
  private var applyContext: Boolean = _

  @ModelProperty(name = "RemoveAllFromContext")
  private var removeAllFromContext: Boolean = _

  @ModelProperty(name = "RemoveFromContextIds", elementType = classOf[String])
  private var removeFromContextIds: ju.List[String] = new ju.ArrayList[String]

  def getSortBar: GridSortBar = this.sortBar

  def setSortBar(sortBar:GridSortBar): Unit = this.sortBar = sortBar

  def getXPathConstraint: String = this.xPathConstraint

  def setXPathConstraint(xPathConstraint:String): Unit = this.xPathConstraint = xPathConstraint

  def getConstrainedBy: ju.List[String] = this.constrainedBy

  /**
   * After this call, views returned by earlier readConstrainedBy calls still point at the old
   * list.
   */
  def setConstrainedBy(constrainedBy:ju.List[String]): Unit = this.constrainedBy = constrainedBy

  def isApplyContext: Boolean = this.applyContext

  def setApplyContext(applyContext:Boolean): Unit = this.applyContext = applyContext

  def isRemoveAllFromContext: Boolean = this.removeAllFromContext

  def setRemoveAllFromContext(removeAllFromContext:Boolean): Unit = this.removeAllFromContext = removeAllFromContext

  def getRemoveFromContextIds: ju.List[String] = this.removeFromContextIds

  def setRemoveFromContextIds(removeFromContextIds:ju.List[String]): Unit = this.removeFromContextIds = removeFromContextIds

  def readSortBar = this.getSortBar

  def readXPathConstraint = this.getXPathConstraint

  /**
   * Example: adding "a" through getConstrainedBy and then calling this gives a view of size 1,
   * while calling add on that view throws.
   */
  def readConstrainedBy: ju.List[String] = Collections.unmodifiableList(this.getConstrainedBy)

  def readApplyContext = this.isApplyContext

  def readRemoveAllFromContext = this.isRemoveAllFromContext

  def readRemoveFromContextIds: ju.List[String] = Collections.unmodifiableList(this.getRemoveFromContextIds)

}
