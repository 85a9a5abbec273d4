/*
 * Holds, on a GridBase subclass, an on-change microflow setting, a remove-all flag, a list of ids
 * to remove, an XPath constraint string and a ConstrainedBy list. These mirror ContextAction's
 * fields under Selectable-prefixed names. The reference fields start null, the flag false and both
 * lists empty, and each list is available live and as an unmodifiable view.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelProperty
import com.dravivo.modelstorage.ModelElement
import java.util.{List, ArrayList}
import java.util.UUID
import java.util.Collections

class SelectableContextSettings(uuid:UUID, element:ModelElement) extends GridBase(uuid, element)  {

  def this(element:ModelElement) = this(null, element)

  @ModelProperty(name="OnChangeMicroflowSettings")
  private var onChangeMicroflowSettings:MicroflowSettings = _

  @ModelProperty(name="SelectableRemoveAllFromContext")
  private var selectableRemoveAllFromContext:Boolean = _

  /**
   * Both String lists name String as elementType because the list's type argument is erased at
   * runtime.
   */
  @ModelProperty(name="SelectableRemoveFromContextIds", elementType = classOf[String])
  private var selectableRemoveFromContextIds:List[String] = new ArrayList[String]()

  @ModelProperty(name="SelectableXPathConstraint")
  private var selectableXPathConstraint:String = _

  @ModelProperty(name="ConstrainedBy", elementType = classOf[String])
  private var constrainedBy:List[String] = new ArrayList[String]()

  def getOnChangeMicroflowSettings:MicroflowSettings = onChangeMicroflowSettings

  def setOnChangeMicroflowSettings(onChangeMicroflowSettings:MicroflowSettings){
    this.onChangeMicroflowSettings = onChangeMicroflowSettings
  }

  def isSelectableRemoveAllFromContext:Boolean = selectableRemoveAllFromContext

  def setSelectableRemoveAllFromContext(selectableRemoveAllFromContext:Boolean){
    this.selectableRemoveAllFromContext = selectableRemoveAllFromContext
  }

  def getSelectableRemoveFromContextIds:List[String] = selectableRemoveFromContextIds

  /**
   * The setters keep the caller's list object, so a view returned before the call still wraps the
   * old list.
   */
  def setSelectableRemoveFromContextIds(selectableRemoveFromContextIds:List[String]){
    this.selectableRemoveFromContextIds = selectableRemoveFromContextIds
  }

  def getSelectableXPathConstraint:String = selectableXPathConstraint

  def setSelectableXPathConstraint(selectableXPathConstraint:String){
    this.selectableXPathConstraint = selectableXPathConstraint
  }

  def getConstrainedBy:List[String] = constrainedBy

  def setConstrainedBy(constrainedBy:List[String]){
    this.constrainedBy = constrainedBy
  }

  def getOnChangeMicroflowSettingsValue:MicroflowSettings = this.getOnChangeMicroflowSettings

  def isSelectableRemoveAllFromContextValue:Boolean = this.isSelectableRemoveAllFromContext

  /**
   * Neither read-only accessor copies: edits to the underlying list appear in the view, and add or
   * remove on the view throws UnsupportedOperationException.
   */
  def getReadOnlySelectableRemoveFromContextIds:List[String] = Collections.unmodifiableList(this.getSelectableRemoveFromContextIds)

  def getSelectableXPathConstraintValue:String = this.getSelectableXPathConstraint

  def getReadOnlyConstrainedBy:List[String] = Collections.unmodifiableList(this.getConstrainedBy)

}
