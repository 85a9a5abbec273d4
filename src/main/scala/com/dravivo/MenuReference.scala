/*
 * Menu source that names a menu by string. The name is null until setMenu runs, and readMenu
 * returns getMenu's result.
 */
package com.dravivo

import com.dravivo.modelstorage.ModelElement
import com.dravivo.modelstorage.ModelProperty

class MenuReference(element: ModelElement) extends MenuSourceType(element) {

  @ModelProperty(name = "Menu")
  private var menu: String = _

  def getMenu: String = menu

  def setMenu(menu: String): Unit = this.menu = menu

  def readMenu: String = getMenu

}
