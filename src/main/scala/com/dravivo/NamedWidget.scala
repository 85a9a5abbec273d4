/*
 * A base model element with Name and TabIndex properties, which also serve as its display name and
 * display order. It gathers attribute paths from its children through a caller-supplied function.
 */
package com.dravivo

import java.util.UUID

import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelElementImpl
import com.dravivo.modelstorage.ModelProperty
import com.dravivo.util.paths.AttributePath

abstract class NamedWidget(uuid: UUID, element: ModelElement) extends ModelElementImpl(uuid, element) {
  /**
   * Passes a null UUID to the primary constructor.
   */
  def this(element: ModelElement) = this(null, element)

  @ModelProperty(name = "Name")
  private var name: String = _

  @ModelProperty(name = "TabIndex")
  private var tabIndex: Int = _

  def getName: String = name
  def setName(newName: String): Unit = name = newName
  def getTabIndex: Int = tabIndex
  def setTabIndex(newTabIndex: Int): Unit = tabIndex = newTabIndex
  def getDisplayName: String = getName
  def getDisplayOrder: Int = getTabIndex
  def getChildren: List[NamedWidget] = List.empty

  /**
   * Applies the function with the argument to each child and merges the results into one set,
   * dropping duplicate paths. With the default empty children list, this returns an empty set.
   */
  def collectPaths(function: (NamedWidget, String) => Set[AttributePath], argument: String): Set[AttributePath] = {
    getChildren.flatMap(child => function(child, argument)).toSet
  }
}
