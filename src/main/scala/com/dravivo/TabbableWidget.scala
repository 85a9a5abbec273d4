/*
 * Abstract button base that adds an integer tab index. The index is 0 by default and stored
 * without range checks, and readTabIndex returns the getter's value.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelProperty

abstract class TabbableWidget(element: ModelElement) extends ButtonBase(element) {

  @ModelProperty(name = "TabIndex")
  private var tabIndex: Int = _

  def getTabIndex: Int = tabIndex

  def setTabIndex(tabIndex: Int): Unit = this.tabIndex = tabIndex

  def readTabIndex: Int = getTabIndex

}
