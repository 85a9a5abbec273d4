/*
 * Holds an XPath constraint string, two flags and a list of ids as annotated mutable fields on a
 * SearchBarBase subclass. The flags start false, the string null and the list empty; the id list
 * is exposed both directly and as an unmodifiable view.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelProperty
import com.dravivo.modelstorage.ModelElement
import java.util.{List, ArrayList}
import java.util.UUID
import java.util.Collections

class ContextAction(uuid:UUID, element:ModelElement) extends SearchBarBase(uuid, element)  {

  def this(element:ModelElement) = this(null, element)

  @ModelProperty(name="XPathConstraint")
  private var xPathConstraint:String = _

  @ModelProperty(name="ApplyContext")
  private var applyContext:Boolean = _

  @ModelProperty(name="RemoveAllFromContext")
  private var removeAllFromContext:Boolean = _

  /**
   * The element class is given as String because the list's type argument is erased at runtime.
   */
  @ModelProperty(name="RemoveFromContextIds", elementType = classOf[String])
  private var removeFromContextIds:List[String] = new ArrayList[String]()

  def getXPathConstraint:String = xPathConstraint

  def setXPathConstraint(xPathConstraint:String){
    this.xPathConstraint = xPathConstraint
  }

  def isApplyContext:Boolean = applyContext

  def setApplyContext(applyContext:Boolean){
    this.applyContext = applyContext
  }

  def isRemoveAllFromContext:Boolean = removeAllFromContext

  def setRemoveAllFromContext(removeAllFromContext:Boolean){
    this.removeAllFromContext = removeAllFromContext
  }

  def getRemoveFromContextIds:List[String] = removeFromContextIds

  /**
   * Keeps the caller's list object itself rather than copying its elements.
   */
  def setRemoveFromContextIds(removeFromContextIds:List[String]){
    this.removeFromContextIds = removeFromContextIds
  }

  def getXPathConstraintValue:String = this.getXPathConstraint

  def isApplyContextValue:Boolean = this.isApplyContext

  def isRemoveAllFromContextValue:Boolean = this.isRemoveAllFromContext

  /**
   * Wraps the current list without copying; later changes to that list show through, but mutating
   * the view throws.
   */
  def getReadOnlyRemoveFromContextIds:List[String] = Collections.unmodifiableList(this.getRemoveFromContextIds)

}
