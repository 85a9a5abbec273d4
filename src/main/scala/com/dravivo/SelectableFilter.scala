/*
 * Grid element holding a selectable filter's on-change microflow, a remove-all-from-context flag,
 * ids to remove from context, an XPath constraint and constrained-by names. The context properties
 * carry a Selectable prefix in both field and annotation names, unlike the matching names in
 * ContextFilter and ListDataSource, while ConstrainedBy keeps the plain name.
 */
package com.dravivo

import java.{util => ju}
import java.util.Collections

import com.dravivo.modelstorage._
class SelectableFilter (element: ModelElement) extends GridBase (element) {
  @ModelProperty(name = "OnChangeMicroflowSettings")
  private var onChangeMicroflowSettings: MicroflowSettings = _

  @ModelProperty(name = "SelectableRemoveAllFromContext")
  private var selectableRemoveAllFromContext: Boolean = _

  /**
   * Starts as an empty list, never null, until a setter passes something else.
   */
  @ModelProperty(name = "SelectableRemoveFromContextIds", elementType = classOf[String])
  private var selectableRemoveFromContextIds: ju.List[String] = new ju.ArrayList[String]

  @ModelProperty(name = "SelectableXPathConstraint")
  private var selectableXPathConstraint: String = _

  @ModelProperty(name = "ConstrainedBy", elementType = classOf[String])
  private var constrainedBy: ju.List[String] = new ju.ArrayList[String]

  def getOnChangeMicroflowSettings: MicroflowSettings = this.onChangeMicroflowSettings

  def setOnChangeMicroflowSettings(onChangeMicroflowSettings:MicroflowSettings): Unit = this.onChangeMicroflowSettings = onChangeMicroflowSettings

  def isSelectableRemoveAllFromContext: Boolean = this.selectableRemoveAllFromContext

  def setSelectableRemoveAllFromContext(selectableRemoveAllFromContext:Boolean): Unit = this.selectableRemoveAllFromContext = selectableRemoveAllFromContext

  def getSelectableRemoveFromContextIds: ju.List[String] = this.selectableRemoveFromContextIds

  /**
   * Keeps the caller's list object, so edits the caller makes afterwards are visible through the
   * getter.
   */
  def setSelectableRemoveFromContextIds(selectableRemoveFromContextIds:ju.List[String]): Unit = this.selectableRemoveFromContextIds = selectableRemoveFromContextIds

  def getSelectableXPathConstraint: String = this.selectableXPathConstraint

  def setSelectableXPathConstraint(selectableXPathConstraint:String): Unit = this.selectableXPathConstraint = selectableXPathConstraint

  def getConstrainedBy: ju.List[String] = this.constrainedBy

  def setConstrainedBy(constrainedBy:ju.List[String]): Unit = this.constrainedBy = constrainedBy

  def readOnChangeMicroflowSettings = this.getOnChangeMicroflowSettings

  def readSelectableRemoveAllFromContext = this.isSelectableRemoveAllFromContext

  /**
   * Unmodifiable view of the list held right now; views taken before a setter call keep showing
   * the replaced list.
   */
  def readSelectableRemoveFromContextIds: ju.List[String] = Collections.unmodifiableList(this.getSelectableRemoveFromContextIds)

  def readSelectableXPathConstraint = this.getSelectableXPathConstraint

  def readConstrainedBy: ju.List[String] = Collections.unmodifiableList(this.getConstrainedBy)

}
