/*
 * An abstract widget that adds a stored tab index. It overrides the inherited getTabIndex and
 * setTabIndex so the value lives in an annotated field, which stays 0 until it is set.
 */
package com.dravivo

import java.util.UUID

import com.dravivo.modelstorage.{ModelElement, ModelProperty}

abstract class FocusableWidget(uuid: UUID, element: ModelElement) extends WidgetBase(uuid, element) {
  def this(element: ModelElement) = this(null, element)

  @ModelProperty(name = "TabIndex")
  private var tabIndex: Int = _

  override def getTabIndex: Int =
    tabIndex

  override def setTabIndex(tabIndex: Int): Unit = {
    this.tabIndex = tabIndex
  }

  // Aliases of the accessors above

  def getTabIndexAlias = getTabIndex
}
