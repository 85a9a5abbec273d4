/*
 * Sortable search element holding an XPath constraint string, two context flags and a list of ids
 * to remove from context. The Booleans default to false and the id list starts empty rather than
 * null, so readRemoveFromContextIds can be called before any setter runs.
 */
package com.dravivo

import java.{util => ju}
import java.util.Collections

import com.dravivo.modelstorage._
class ContextFilter (element: ModelElement) extends SortableSearchBase (element) {
  @ModelProperty(name = "XPathConstraint")
  private var xPathConstraint: String = _

  @ModelProperty(name = "ApplyContext")
  private var applyContext: Boolean = _

  @ModelProperty(name = "RemoveAllFromContext")
  private var removeAllFromContext: Boolean = _

  @ModelProperty(name = "RemoveFromContextIds", elementType = classOf[String])
  private var removeFromContextIds: ju.List[String] = new ju.ArrayList[String]

  def getXPathConstraint: String = this.xPathConstraint

  def setXPathConstraint(xPathConstraint:String): Unit = this.xPathConstraint = xPathConstraint

  def isApplyContext: Boolean = this.applyContext

  def setApplyContext(applyContext:Boolean): Unit = this.applyContext = applyContext

  def isRemoveAllFromContext: Boolean = this.removeAllFromContext

  def setRemoveAllFromContext(removeAllFromContext:Boolean): Unit = this.removeAllFromContext = removeAllFromContext

  def getRemoveFromContextIds: ju.List[String] = this.removeFromContextIds

  /**
   * Stores the given list itself, not a copy, so changes the caller makes afterwards show through
   * the getter.
   */
  def setRemoveFromContextIds(removeFromContextIds:ju.List[String]): Unit = this.removeFromContextIds = removeFromContextIds

  def readXPathConstraint = this.getXPathConstraint

  def readApplyContext = this.isApplyContext

  def readRemoveAllFromContext = this.isRemoveAllFromContext

  /**
   * Read-only view over the list held at this moment; a later setRemoveFromContextIds call does
   * not redirect a view taken earlier.
   */
  def readRemoveFromContextIds: ju.List[String] = Collections.unmodifiableList(this.getRemoveFromContextIds)

}
